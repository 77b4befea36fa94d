/*
 * Builds an Android APK from an AIR project. create() checks the extension and destination, loads
 * the signing key and chain from a PKCS#12 file, sets debug or release packaging, adds the export
 * files and writes the package. Errors come back as a list of strings, filled both from caught
 * exceptions and by a listener that collects packager messages; the same listener also drives the
 * progress monitor. Set the debug flag, host and port before calling create().
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.Listener;
import com.adobe.air.Message;
import com.adobe.air.apk.APKOutputStream;
import com.adobe.air.apk.APKPackager;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.air.export.AbstractFilePackager;
import com.adobe.flexbuilder.project.air.export.IAPKPackager;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.ucf.Packager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

public class AIRAPKPackager extends AbstractFilePackager implements IAPKPackager
{
	private boolean isDebug;

	/**
	 * A value of -1 means no incoming debugger port, so create() uses an outgoing connection to
	 * debugHost instead.
	 */
	private int debugPort = -1;

	private String debugHost;

	public void setDebug(boolean isDebug)
	{
		this.isDebug = isDebug;
	}

	public boolean isDebug()
	{
		return isDebug;
	}

	public String getDebugHost()
	{
		return debugHost;
	}

	public void setDebugHost(String debugHost)
	{
		this.debugHost = debugHost;
	}

	public int getDebugPort()
	{
		return debugPort;
	}

	public void setDebugPort(int debugPort)
	{
		this.debugPort = debugPort;
	}

	public ArrayList<String> create() throws CoreException
	{
		validatePackageExtension("apk"); //$NON-NLS-1$

		APKPackager packager = new APKPackager();
		packager.setListener(getPackagerListener());
		
		// A fresh list is made for each run; the listener adds to this field when a message
		// arrives, so its messages and the caught exception messages end up in the same list.
		packagerErrors = new ArrayList<String>();
		try
		{
			validateDestination();

			// setup the signer
			P12Reader pfxr = new P12Reader(certificate.toFile(), certificatePassword);
			packager.setPrivateKey(pfxr.getPrivateKey());
			packager.setSignerCertificate(pfxr.getCertificate());
			packager.setCertificateChain(pfxr.getCertificateChain());
			// With timestamping off, the timestamp URL is cleared before signing.
			if (!timestamp)
				packager.setTimestampURL(null);
			
			// set up the packager        	
			packager.setDebug(isDebug());
			if (isDebug())
			{
				// For example, port -1 gives an outgoing connection to debugHost, while port 7936
				// makes the packager wait for a debugger on that port.
				if(getDebugPort() == -1)
					packager.setForOutgoingDebuggingConnection(getDebugHost(), -1);
				else
					packager.setForIncomingDebuggerConnection(getDebugPort());
				packager.setPackageConfiguration("apk-debug"); //$NON-NLS-1$
			}
			else
			{
				packager.setForOutgoingDebuggingConnection(null, -1);
				packager.setPackageConfiguration("apk"); //$NON-NLS-1$
			}

			packager.setOutput(destination.toFile());

			// Set the path to the application descriptor (.xml file)
			packager.setDescriptor(appXMLFile.getLocation().toFile());

			addFilesToPackage(packager);

			packager.createPackage();
			
		} 
		catch (IOException ex)
		{
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getMessage());
		} 
		catch (GeneralSecurityException ex)
		{
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getMessage());
		} 
		finally
		{
			// The packager is closed and the monitor finished even when an exception was caught
			// and recorded.
			packager.close();
			if (monitor != null)
				monitor.done();
		}
        
        markDerived();
        
        return packagerErrors;
    }
    
    protected void addFilesToPackage(Packager packager)
    {
    	// add each file using the root folder as the root of
    	// the files
    	for (int i = 0; i < filesForExport.length; i++)
    	{
    		// The descriptor is skipped here because setDescriptor already supplies it to the
    		// packager.
    		if (!appXMLFile.equals(filesForExport[i]))
    		{	
    			packager.addSourceWithRoot(filesForExport[i].getLocation().toFile(), rootFolder.toFile());
    		}
    	}
    }
    
    private Listener getPackagerListener()
    {
    	return new Listener()
    	{
    		private int worked = -1;
    		
    		public void message(Message message)
    		{
    			String err;
    			try
    			{
    				// getField throws NoSuchFieldException when the message class has no public
    				// errorDescription field; the fallback then builds "code: type, id1, id2".
    				message.getClass().getField("errorDescription"); //$NON-NLS-1$
    				err = message.errorDescription;
    				// The project root prefix and one leading separator are removed, so root
    				// "C:\proj" turns "C:\proj\src\a.as" into "src\a.as".
    				if (err.startsWith(rootFolder.toOSString()))
    				{
    					err = err.substring(rootFolder.toOSString().length());
    					if (err.startsWith ("/") || err.startsWith ("\\")) //$NON-NLS-1$ //$NON-NLS-2$
    						err = err.substring(1);
    				}
    			}
    			catch (NoSuchFieldException nsfe)
    			{
    				err = message.code + ": " + message.type; //$NON-NLS-1$
    				if (message.identifiers != null)
        				for (int i = 0; i < message.identifiers.length; i++)
        					err += ", " + message.identifiers[i]; //$NON-NLS-1$
    			}
    			packagerErrors.add(err);
    		}
    		
    		public void progress(int soFar, int total)
    		{
    			if (monitor != null)
    			{
    				// The first call starts the task with the total; later calls report only the
    				// change, so progress values 10 then 25 report 10 then 15 units.
    				if (worked == -1)
    				{
    					monitor.beginTask("", total); //$NON-NLS-1$
    					worked = 0;
    				}
    				monitor.worked(soFar-worked);
    				worked = soFar;
    			}
    		}
    	};
    }

	public String getUniqueApplicationID(String id)
	{
		// Passes the AIR application ID to APKOutputStream, which returns the matching Android
		// package name.
		return APKOutputStream.getPackageName(id);
	}
}
