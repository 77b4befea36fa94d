/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): writes the Android package it is given, signed (see com.adobe.ucf.Packager); it takes the package configuration, debugger connection, runtime download address and extensions but writes no Android manifest or runtime. */
package com.adobe.air.apk;

import java.io.File;
import java.io.IOException;

import com.adobe.air.Listener;
import com.adobe.ucf.Packager;

/** Packages an Android application. */
public class APKPackager extends Packager
{
	private Listener listener;
	private boolean debug;
	private String debugHost;
	private int debugPort = -1;
	private String packageConfiguration;
	private String airDownloadURL;
	private File extensionDir;

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public void setForOutgoingDebuggingConnection(String host, int port)
	{
		this.debugHost = host;
		this.debugPort = port;
	}

	public void setForIncomingDebuggerConnection(int port)
	{
		this.debugHost = null;
		this.debugPort = port;
	}

	public void setPackageConfiguration(String configuration)
	{
		this.packageConfiguration = configuration;
	}

	public void setAIRDownloadURL(String url)
	{
		this.airDownloadURL = url;
	}

	public void addExtensionDir(File dir)
	{
		this.extensionDir = dir;
	}

	public void createPackage() throws IOException
	{
		write(true);
	}

	@Override
	protected void progress(int soFar, int total)
	{
		if (listener != null)
			listener.progress(soFar, total);
	}
}
