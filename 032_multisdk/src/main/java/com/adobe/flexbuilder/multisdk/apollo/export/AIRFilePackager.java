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

/**
 * Packages an ADOBE AIR (AIR/AIRI) package.
 * 
 */
public class AIRFilePackager extends AbstractFilePackager implements IAIRPackager
{
	protected boolean isAIRI;

	/**
	 * Constructs and initializes the packager.
	 */
	public AIRFilePackager()
	{
	}

	/**
	 * Create the package from the current settings
	 * 
	 * @return a list of errors encountered during packaging; empty list if no errors
	 * @throws CoreException
	 */
	public ArrayList<String> create() throws CoreException
	{
		// AIRI is an unsigned intermediate package, so it needs its own extension and skips
		// signing below.
		String correctFileExtension = isAIRI ? "airi" : "air";

		validatePackageExtension(correctFileExtension);

		// Create the packager
		packagerErrors = new ArrayList<String>();
		AIRPackager packager = new AIRPackager();
		Listener listener = new Listener()
		{
			private int worked = -1;

			public void message(Message message)
			{
				String err = null;
				try
				{
					// use errorDescription if the message provides it
					message.getClass().getField("errorDescription");
					err = message.errorDescription;

					// Makes paths relative to the project root, dropping one leading separator of
					// either kind.
					if (err.startsWith(rootFolder.toOSString()))
					{
						err = err.substring(rootFolder.toOSString().length());
						if (err.startsWith("/") || err.startsWith("\\"))
							err = err.substring(1);
					}
				}
				catch (NoSuchFieldException e)
				{
					// otherwise build the text from code, type and identifiers
					err = String.valueOf(message.code) + ": " + message.type;
					if (message.identifiers != null)
					{
						for (int i = 0; i < message.identifiers.length; i++)
						{
							err += ", " + message.identifiers[i];
						}
					}
				}

				packagerErrors.add(err);
			}

			public void progress(int soFar, int total)
			{
				if (monitor != null)
				{
					// Starts the task once; later calls report only the increase since the
					// previous soFar.
					if (this.worked == -1)
					{
						monitor.beginTask("", total);
						worked = 0;
					}

					monitor.worked(soFar - worked);
					worked = soFar;
				}
			}
		};
		packager.setListener(listener);

		// package 
		try
		{
			// The descriptor is set on its own, and addFilesToPackage leaves it out of the source
			// files.
			packager.setDescriptor(appXMLFile.getLocation().toFile());
			validateDestination();
			packager.setOutput(destination.toFile());
			addFilesToPackage(packager);
			// Only a final AIR package is signed; an AIRI package is written without reading the
			// certificate.
			if (!isAIRI)
			{
				P12Reader pfxr = new P12Reader(certificate.toFile(), certificatePassword);
				packager.setPrivateKey(pfxr.getPrivateKey());
				packager.setSignerCertificate(pfxr.getCertificate());
				packager.setCertificateChain(pfxr.getCertificateChain());

				if (!timestamp)
				{
					packager.setTimestampURL(null);
				}
				packager.createAIR();
			}
			else
			{
				packager.createIntermediate();
			}
		}

		catch (Exception ex)
		{
			//FIXME Need a real error handling mechanism
			packagerErrors.add(ex.getLocalizedMessage());
		}
		finally
		{
			packager.close();
			if (monitor != null)
				monitor.done();
		}

		// Runs whether or not packaging succeeded.
		markDerived();

		return packagerErrors;
	}

	/**
	 * Sets whether to package AIRI or AIR package
	 * 
	 * @param value <code>true</code> if AIRI package, otherwise AIR
	 */
	public void setAIRI(boolean value)
	{
		isAIRI = value;
	}

	/**
	 * Adds all the files for export to the package
	 * 
	 * @param packager
	 */
	protected void addFilesToPackage(Packager packager)
	{
		for (int i = 0; i < filesForExport.length; i++)
		{
			if (!appXMLFile.equals(filesForExport[i]))
			{
				packager.addSourceWithRoot(filesForExport[i].getLocation().toFile(), rootFolder.toFile());
			}
		}
	}

}
