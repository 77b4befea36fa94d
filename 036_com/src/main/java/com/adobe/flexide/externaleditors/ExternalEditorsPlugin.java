package com.adobe.flexide.externaleditors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in that hands documents to external editors (the animation authoring tool).
 */
public class ExternalEditorsPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.adobe.flexide.externaleditors"; //$NON-NLS-1$

	private static ExternalEditorsPlugin plugin;

	public ExternalEditorsPlugin()
	{
		// The framework creates the plug-in once; this keeps it for getDefault.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop so log falls back to stderr from here on.
		plugin = null;
		super.stop(context);
	}

	public static ExternalEditorsPlugin getDefault()
	{
		return plugin;
	}

	public static void log(String message, Throwable e)
	{
		if (plugin == null)
		{
			// No plug-in log before start or after stop, so the message goes to stderr.
			System.err.println(message);
			return;
		}
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, e));
	}

	/**
	 * Makes a file URI the form the authoring tool reads: "file:/x" becomes "file:///x", and a
	 * Windows drive "C:" becomes "C|".
	 */
	public static String fixURI(String uri)
	{
		if (uri.startsWith("file:/") && uri.charAt(6) != '/') //$NON-NLS-1$
			uri = "file:///" + uri.substring(6); //$NON-NLS-1$
		if (uri.length() > 9 && uri.charAt(9) == ':')
			uri = uri.substring(0, 9) + "|" + uri.substring(10); //$NON-NLS-1$
		return uri;
	}
}
