/*
 * Builds an Android .apk from the project's descriptor and export files, signing it with a PKCS#12
 * certificate. Callers set the debug, emulator, captive-runtime, download-URL and extension
 * options through the setters, then call create. create turns those options into an APKPackager
 * configuration, adds the files and builds the package. A listener built by getPackagerListener
 * collects packager messages into packagerErrors and drives the progress monitor. The error list
 * is the result; an empty list means no problem was reported.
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

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

public class AIRAPKPackager extends AbstractFilePackager implements IAPKPackager
{
	private boolean isDebug;
	private boolean isEmulator;
	private String debugHost;
	/**
	 * -1 is the sentinel for no listening port. In debug mode it makes the app connect out to
	 * debugHost; any other value makes the app wait for the debugger on that port.
	 */
	private int debugPort = -1;
	private String airDownloadURL;
	private boolean includeCaptiveRuntime = false;
	/**
	 * Used only if it is non-null and exists on disk when create runs.
	 */
	private File extensionDir;

	public void setDebug(boolean isDebug)
	{
		this.isDebug = isDebug;
	}

	public boolean isDebug()
	{
		return isDebug;
	}

	public void setEmulator(boolean isEmulator)
	{
		this.isEmulator = isEmulator;
	}

	public boolean isEmulator()
	{
		return isEmulator;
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

	public void setAIRDownloadURL(String airDownloadURL)
	{
		this.airDownloadURL = airDownloadURL;
	}
	
	public void setIncludeCaptiveRuntime(boolean include)
	{
		includeCaptiveRuntime = include;
	}
	
	public boolean isIncludeCaptiveRuntime()
	{
		return includeCaptiveRuntime;
	}
	
	public void setExtensionDir(File extensionDir)
	{
		this.extensionDir = extensionDir;
	}
	
	/**
	 * IOException and GeneralSecurityException are recorded in packagerErrors instead of being
	 * thrown. The packager is closed and the monitor finished in every case, and the destination
	 * is marked derived only after that cleanup.
	 */
	public ArrayList<String> create() throws CoreException
	{
        validatePackageExtension("apk");
		APKPackager packager = new APKPackager();
		packager.setListener(getPackagerListener());
		// The listener appends to this same list, so the list is reset here before any packaging
		// work can report to it.
		packagerErrors = new ArrayList<String>();
		
		try
		{
			validateDestination();
			P12Reader pfxr = new P12Reader(certificate.toFile(), certificatePassword);
			packager.setPrivateKey(pfxr.getPrivateKey());
			packager.setSignerCertificate(pfxr.getCertificate());
			packager.setCertificateChain(pfxr.getCertificateChain());
            if (!timestamp)
                packager.setTimestampURL(null);
            packager.setDebug(isDebug());
            // The configuration is chosen in order. A debug build gets apk-debug. Otherwise an
            // emulator build gets apk-emulator. Otherwise includeCaptiveRuntime selects
            // apk-captive-runtime, and without it the result is plain apk.
            if (isDebug())
            {
            	// Example: debugPort 7936 sets up an incoming debugger connection on 7936, while
            	// -1 sets up an outgoing connection to debugHost with no port.
            	if (getDebugPort() == -1)
            		packager.setForOutgoingDebuggingConnection(getDebugHost(), -1);
            	else
            		packager.setForIncomingDebuggerConnection(getDebugPort());
                packager.setPackageConfiguration("apk-debug");
            }
            else
            {
                // Non-debug builds still set an outgoing connection, but with a null host and port
                // -1.
                packager.setForOutgoingDebuggingConnection(null, -1);
                if(isEmulator())
                	packager.setPackageConfiguration("apk-emulator");
                else
				{
                	if (includeCaptiveRuntime)
                		packager.setPackageConfiguration("apk-captive-runtime");
					else
						packager.setPackageConfiguration("apk");
				}
            }
            try
            {
                // The URL is applied only when one was supplied. Any exception from applying it is
                // dropped, and packaging continues.
                if (airDownloadURL!=null)
                	packager.setAIRDownloadURL(airDownloadURL);
            }
            catch (Exception e){}
			packager.setOutput(destination.toFile());
			packager.setDescriptor(appXMLFile.getLocation().toFile());

			if (extensionDir!=null && extensionDir.exists())
				packager.addExtensionDir(extensionDir);
			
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
	 * Each export file is added relative to rootFolder, which fixes its path inside the package.
	 * The descriptor is skipped because create passes it separately through setDescriptor.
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
	
	/**
	 * The anonymous class reads the outer packagerErrors, rootFolder and monitor when each
	 * callback runs, not when the listener is created.
	 */
	private Listener getPackagerListener()
	{
		return new Listener()
		{
			// Holds -1 until the first progress callback, then the last soFar value that was
			// reported.
			private int worked = -1;
			
			public void message(Message message)
			{
				String err;

				// Try to find a description of the conditions that caused this problem.
				try {
					// use reflection to check whether the message has an errorDescription field
					message.getClass().getField("errorDescription");
					// The root-folder prefix and one separator are cut from the message. Example:
					// with root C:\proj\bin, the text C:\proj\bin\a.swf missing becomes a.swf
					// missing.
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
					// Without that field, the text is built from code, type and each identifier.
					// Example: code 12, type T and identifiers x and y give 12: T, x, y.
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
					// monitor.worked expects increments, so the first callback begins the task
					// with total, and each callback then reports only the change. Calls with 30
					// and then 70 report 30 and then 40.
					if (worked == -1)
					{
						monitor.beginTask("", total);
						worked = 0;
					}
					monitor.worked(soFar - worked);
					worked = soFar;
				}
			}
		};
	}
	
	/**
	 * The platform-specific id comes entirely from APKOutputStream.getPackageName.
	 */
	public String getUniqueApplicationID(String baseAppID)
	{
		return APKOutputStream.getPackageName(baseAppID);
	}
}
