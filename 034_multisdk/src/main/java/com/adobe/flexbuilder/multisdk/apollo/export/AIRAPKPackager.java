package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.Listener;
import com.adobe.air.Message;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.air.export.AbstractFilePackager;
import com.adobe.flexbuilder.project.air.export.IAPKPackager;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

/**
 * Implements the IAPKPackager interface to create an APK file with the given parameters.
 */
public class AIRAPKPackager extends AbstractFilePackager implements IAPKPackager
{
	/**
	 * Whether we should make this an application for debug use.
	 */
	private boolean isDebug;
	
	/**
	 * The host the application connects to in debug mode when no debug port is set.
	 */
	private String debugHost;
	
	/**
	 * The port on which the application listens for the debugger in debug mode.
	 * -1 means an outgoing connection to the debug host is used instead.
	 */
	private int debugPort = -1;
	
	/**
	 * Download URL handed to the packager when not null; a failure while setting it is ignored.
	 */
	private String airDownloadURL;

	public void setDebug(boolean debug)
	{
		this.isDebug = debug;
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
	
	public void setAIRDownloadURL(String airDownloadURL)
	{
		this.airDownloadURL = airDownloadURL;
	}
	
	/**
	 * Builds the APK and returns every error message collected; an empty list means no packager or
	 * I/O error was reported. The monitor is finished even on failure.
	 */
	@SuppressWarnings("resource")
	public ArrayList<String> create() throws CoreException
	{
		validatePackageExtension("apk"); //$NON-NLS-1$

		com.adobe.air.apk.APKPackager packager = new com.adobe.air.apk.APKPackager();
		packager.setListener(getPackagerListener());
		// A fresh list per call, because the listener appends packager messages to it during
		// packaging.
		packagerErrors = new ArrayList<String>();

		try
		{
			validateDestination();
            
            // Key, signer certificate and chain all come from the same P12 file, so they always
            // match each other.
            P12Reader pfxr = new P12Reader(certificate.toFile(), certificatePassword);
            packager.setPrivateKey(pfxr.getPrivateKey());
            packager.setSignerCertificate(pfxr.getCertificate());
            packager.setCertificateChain(pfxr.getCertificateChain());
            
			if (!timestamp)
			{
				packager.setTimestampURL(null);
			}

			packager.setDebug(isDebug());
			
			if (isDebug())
			{
				// A debug port of -1 selects an outgoing connection to the debug host; any other
				// value makes the app wait on that port for the debugger.
				if (getDebugPort() == -1) {
					packager.setForOutgoingDebuggingConnection(getDebugHost(), -1);
				} else {
					packager.setForIncomingDebuggerConnection(getDebugPort());
				}
				packager.setPackageConfiguration("apk-debug"); //$NON-NLS-1$
			} else {
				// Non-debug builds still clear the outgoing connection settings explicitly.
				packager.setForOutgoingDebuggingConnection(null, -1);
				packager.setPackageConfiguration("apk"); //$NON-NLS-1$
			}			
			
			try {
				if (airDownloadURL != null) {
					packager.setAIRDownloadURL(airDownloadURL);
				}
			} catch (Exception e) {
				// Failure to set the download URL is ignored.
			}
			
			packager.setOutput(destination.toFile());
			packager.setDescriptor(appXMLFile.getLocation().toFile());

			// Files must be added after output and descriptor are set and before createPackage.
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
			// Closed in finally so the packager is released even when signing or I/O fails.
			packager.close();
			if (monitor != null)
			{
				monitor.done();
			}
		}		

		// Runs whether or not packaging failed.
		markDerived();
		return packagerErrors;
	}
	
	/**
	 * Adds all files to this package.
	 */
	protected void addFilesToPackage(com.adobe.ucf.Packager packager)
	{
		//main loop through source and non-source files
		for (int i = 0; i < filesForExport.length; i++)
		{
			//add each file to the package.  skip app.xml
			if (!appXMLFile.equals(filesForExport[i]))
			{
				// Each file is stored relative to the root folder, so its path inside the package
				// mirrors the project layout.
				packager.addSourceWithRoot(filesForExport[i].getLocation().toFile(), rootFolder.toFile());
			}
		}
	}
			
	/**
	 * Creates a {@link Listener} that collects packager messages as errors and reports progress.
	 */
	private Listener getPackagerListener()
	{
		return new Listener()
		{
			// -1 until the first progress call, which starts the monitor task with the total.
			private int worked = -1;
			
			public void message(Message message)
			{
				String err;
				
				try
	            {
		            // Checks that the message class has an errorDescription field; if not, the
		            // message is built from code, type and identifiers instead.
		            message.getClass().getField("errorDescription"); //$NON-NLS-1$
		            err = message.errorDescription;
		            
					//strip the root folder from the front of errors.
					if (err.startsWith(rootFolder.toOSString()))
					{
						// For example, a root of "C:\proj" and error "C:\proj\src\a.as" give
						// "\src\a.as", and the separator is removed next, leaving "src\a.as".
						err = err.substring(rootFolder.toOSString().length());
						
						if (err.startsWith("/") || err.startsWith("\\")) //$NON-NLS-1$ //$NON-NLS-2$
						{
							err = err.substring(1);
						}
					}
	            }
	            catch (NoSuchFieldException ex)
	            {
	            	err = message.code + ": " + message.type; //$NON-NLS-1$
	            	if (message.identifiers != null)
	            	{
		            	for (int i = 0; i < message.identifiers.length; i++)
		            	{
		            		err += (", " + message.identifiers[i]); //$NON-NLS-1$
		            	}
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
						monitor.beginTask("", total); //$NON-NLS-1$
						worked = 0;
					}
					// The monitor expects increments, so only the difference since the last call
					// is reported; a report of 30 after 10 adds 20.
					monitor.worked(soFar - worked);
					worked = soFar;
				}
            }
		};
	}

	/**
	 * The package name is derived by the AIR APK library from the raw application ID.
	 */
	public String getUniqueApplicationID(String rawID) {
		return com.adobe.air.apk.APKOutputStream.getPackageName(rawID);
	}
	
}
