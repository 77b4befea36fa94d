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

/**
 * Packages an Android (APK) package.
 * 
 */
public class AIRAPKPackager extends AbstractFilePackager implements IAPKPackager
{
	private boolean isDebug;

	private String debugHost;

	/**
	 * -1 means no port is set, which create() treats as an outgoing debug connection to the debug
	 * host.
	 */
	private int debugPort = -1;

	/**
	 * Constructs and initializes the packager.
	 */
	public AIRAPKPackager()
	{

	}

	/**
	 * Sets the setting to create a debug build
	 * 
	 * @param value <code>true</code> to create a debug build
	 * @see #isDebug()
	 */
	public void setDebug(boolean value)
	{
		isDebug = value;
	}

	/**
	 * Gets the setting to create a debug build
	 * 
	 * @return <code>true</code> if debug build should be created
	 * @see #setDebug(boolean)
	 */
	public boolean isDebug()
	{
		return isDebug;
	}

	/**
	 * Gets the hostname or IP address of the debug connection
	 * 
	 * @return the hostname or IP address of the host for the debug connection
	 * @see #setDebugHost(String)
	 * @see #setDebugPort(int)
	 */
	public String getDebugHost()
	{
		return debugHost;
	}

	/**
	 * Sets the hostname or IP address of the debug connection
	 * 
	 * @param value the hostname or IP address of the host for the debug connection
	 * @see #getDebugHost()
	 * @see #getDebugPort()
	 */
	public void setDebugHost(String value)
	{
		debugHost = value;
	}

	/**
	 * Gets the port for the debuggin connection, or -1 if this is an outgoing connection
	 * 
	 * @return the port number for the debuggin connection, or -1 if this is an outgoing connection
	 * @see #setDebugPort(int)
	 */
	public int getDebugPort()
	{
		return debugPort;
	}

	/**
	 * The port for the debuggin connection, -1 for an outgoing connection
	 * 
	 * @param value port number for the debuggin connection
	 * @see #getDebugPort()
	 */
	public void setDebugPort(int value)
	{
		debugPort = value;
	}

	/**
	 * Create the package from the current settings
	 * 
	 * @return a list of errors encountered during packaging; empty list if no errors
	 * @throws CoreException
	 */
	public ArrayList<String> create() throws CoreException
	{
		// Check that generated file's extension is "apk"
		validatePackageExtension("apk");

		// Create the packager
		APKPackager packager = new APKPackager();
		packager.setListener(getPackagerListener());
		// Reset for each call so errors from an earlier create() are not returned again; the
		// listener appends to this same list.
		packagerErrors = new ArrayList<String>();

		// package 
		try
		{
			// These calls are inside the try so that IO and security failures are returned in the
			// error list instead of being thrown.
			validateDestination();
			P12Reader pfxr = new P12Reader(certificate.toFile(), certificatePassword);
			packager.setPrivateKey(pfxr.getPrivateKey());
			packager.setSignerCertificate(pfxr.getCertificate());
			packager.setCertificateChain(pfxr.getCertificateChain());

			if (!timestamp)
			{
				// A null timestamp URL packages without a timestamp.
				packager.setTimestampURL(null);
			}
			packager.setDebug(isDebug());
			if (isDebug())
			{
				// A port of -1 makes the packaged app connect out to getDebugHost(); any other
				// port makes it listen on that port for the debugger.
				if (getDebugPort() == -1) // If there is no port number, connection is outgoing
				{
					packager.setForOutgoingDebuggingConnection(getDebugHost(), -1);
				}
				else
				// incoming
				{
					packager.setForIncomingDebuggerConnection(getDebugPort());
				}
				packager.setPackageConfiguration("apk-debug");
			}
			else
			{
				// Release builds get no debug host and no port, so no debug connection settings
				// from an earlier debug build carry over.
				packager.setForOutgoingDebuggingConnection(null, -1);
				packager.setPackageConfiguration("apk");
			}
			packager.setOutput(destination.toFile());
			packager.setDescriptor(appXMLFile.getLocation().toFile());
			addFilesToPackage(packager);
			packager.createPackage();
		}
		catch (IOException ex)
		{
			//FIXME Need a real error handling mechanism
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getMessage());
		}
		catch (GeneralSecurityException ex)
		{
			//FIXME Need a real error handling mechanism
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getMessage());
		}
		finally
		{
			// Runs on success and failure alike, so the packager is closed and the progress
			// monitor always finished.
			packager.close();
			if (monitor != null)
				monitor.done();
		}

		// Runs even when packaging failed; the caller learns of failure only from the returned
		// list.
		markDerived();

		return packagerErrors;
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
			// The descriptor is passed separately through setDescriptor, so it is skipped here to
			// keep it from being added twice.
			if (!appXMLFile.equals(filesForExport[i]))
			{
				packager.addSourceWithRoot(filesForExport[i].getLocation().toFile(), rootFolder.toFile());
			}
		}
	}

	/**
	 * Creates a packager listener for errors and progress events
	 * 
	 * @return packager listener for the APK packaging messages
	 */
	private Listener getPackagerListener()
	{
		return new Listener()
		{
			private int worked = -1;

			// Errors reported through the listener are collected, not thrown, so create() can
			// return with a non-empty list.
			public void message(Message message)
			{
				String err = null;

				try
				{
					// Checks for the errorDescription field at run time, so a message type without
					// it falls to the code-and-type text below.
					message.getClass().getField("errorDescription");
					err = message.errorDescription;

					// Strips the project root from the start of the message, plus one separator of
					// either kind, so the error shows a relative path: root "C:\proj" and
					// "C:\proj\src\a.swf" give "src\a.swf".
					if (err.startsWith(rootFolder.toOSString()))
					{
						err = err.substring(rootFolder.toOSString().length());
						if (err.startsWith("/") || err.startsWith("\\"))
							err = err.substring(1);
					}
				}
				catch (NoSuchFieldException e)
				{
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
					// The first progress call starts the task with the reported total; after that,
					// only the difference since the last call is passed, because worked() takes
					// increments. soFar 10 then 25 reports 10, then 15.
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
	}

	public String getUniqueApplicationID(String appID)
	{
		return APKOutputStream.getPackageName(appID);
	}
}
