/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): plain; it reports instead of packaging. */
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
		notAvailable("APK"); //$NON-NLS-1$
	}

	/** Also the package configuration and where its debugger connects. */
	@Override
	protected String received()
	{
		return super.received() + ", " + packageConfiguration //$NON-NLS-1$
				+ (debugHost != null ? ", debugger host " + debugHost : debugPort != -1 ? ", debugger port " + debugPort : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
