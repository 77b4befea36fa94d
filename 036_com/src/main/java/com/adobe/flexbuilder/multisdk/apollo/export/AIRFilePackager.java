/*
 * Builds either a signed .air package or, when isAIRI is set, an unsigned .airi intermediate
 * package. create validates the extension, registers a listener that turns packager messages into
 * packagerErrors and forwards progress to monitor, and adds the descriptor and files. It then
 * builds, closes the packager and marks the destination derived. The error list is returned
 * instead of exceptions. AIRNativeInstallerPackager extends this class and reuses
 * addFilesToPackage.
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.AIRPackager;
import com.adobe.air.Listener;
import com.adobe.air.Message;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.air.export.AbstractFilePackager;
import com.adobe.flexbuilder.project.air.export.IAIRPackager;
import com.adobe.ucf.Packager;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

public class AIRFilePackager extends AbstractFilePackager implements IAIRPackager
{	
	/**
	 * The descriptor is excluded here because create passes it in through setDescriptor. Every
	 * other file is placed relative to rootFolder.
	 */
	protected void addFilesToPackage(Packager packager)
	{
		for (int i=0; i<filesForExport.length; i++)
		{
			if (appXMLFile.equals(filesForExport[i]))
				continue;
			packager.addSourceWithRoot(filesForExport[i].getLocation().toFile(), rootFolder.toFile());
		}
    }
	
	public ArrayList<String> create() throws CoreException
	{ 
		// Example: with isAIRI true the file must end in airi, no certificate is read, and
		// createIntermediate builds the output.
		String correctFileExtension = isAIRI?"airi":"air";
        validatePackageExtension(correctFileExtension);

        packagerErrors = new ArrayList<String>();
        AIRPackager packager = new AIRPackager();
        
		Listener listener = new Listener()
		{
			// Stays at -1 until the first progress callback, which also begins the monitor task.
			private int worked = -1;
			
			public void message(Message message)
			{
				String err;

				// Try to find a description of the conditions that caused this problem.
				try {
					// use reflection to check whether the message has an errorDescription field
					message.getClass().getField("errorDescription");
					// When the description starts with the root folder path, that prefix and one
					// slash or backslash are removed.
					err = message.errorDescription;

                    // If a filename has been attached to the error, remove the root folder from it to make it more readable
                    if(err.startsWith(rootFolder.toOSString()))
                    {
                        err = err.substring(rootFolder.toOSString().length());
                        if(err.startsWith("/") || err.startsWith("\\"))
                            err = err.substring(1);
                    }                    			
				}
				catch (NoSuchFieldException e) {
					err = message.code + ": " + message.type;
					if (message.identifiers != null) {
						for (int i=0; i<message.identifiers.length; i++)
							err += ", " + message.identifiers[i];
					}
				}
				packagerErrors.add(err);
			}
			
			
			public void progress(int soFar, int total)
			{
				if (monitor != null)
				{
					if (worked == -1)
					{
						monitor.beginTask("", total);
						worked = 0;
					}
					// Only the increment since the previous callback is reported. Example: soFar
					// values of 20 and then 50 report 20 and then 30.
					monitor.worked(soFar - worked);
					worked = soFar;
				}
			}
		};
		
		packager.setListener(listener);
		
		try
		{
			packager.setDescriptor(appXMLFile.getLocation().toFile());
			validateDestination();
			packager.setOutput(destination.toFile());
			addFilesToPackage(packager);
			
			if (!isAIRI)
			{
				P12Reader pfxr = new P12Reader(certificate.toFile(), certificatePassword);
				packager.setPrivateKey(pfxr.getPrivateKey());
				packager.setSignerCertificate(pfxr.getCertificate());
				packager.setCertificateChain(pfxr.getCertificateChain());
				if (!timestamp)
					packager.setTimestampURL(null);
				packager.createAIR();
			}
			else
				packager.createIntermediate();
		}
		catch(Exception ex)
		{
			packagerErrors.add(ex.getLocalizedMessage());
		}
		finally
		{
			packager.close();
			
			if (monitor != null)
			{
				monitor.done();
			}
		}
		
		// mark the output destination as derived
		markDerived();
		
		return packagerErrors;
	}

	/**
	 * Set before create. It selects the extension, whether signing happens, and which build call
	 * is made.
	 */
	protected boolean isAIRI;

	public void setAIRI(boolean isAIRI)
	{
		this.isAIRI = isAIRI;
	}
}
