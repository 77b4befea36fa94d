package com.adobe.flexide.css.core;

import com.adobe.flexide.css.core.code.CSSDocumentProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

/**
 * The CSS core plug-in: the CSS source editor, its document, partitioner, coloring, content
 * assist and outline, shared by the CSS editor and the style blocks of MXML.
 */
public class CSSCorePlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.adobe.flexide.css.core"; //$NON-NLS-1$

	private static CSSCorePlugin plugin;

	private IDocumentProvider fProvider;

	public CSSCorePlugin()
	{
		super();
		// The shared instance is set here and cleared in stop, so getDefault and log see null
		// before construction and after stop.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception
	{
		try
		{
			// Only a locally created CSSDocumentProvider is shut down; a provider taken from the
			// registry is left as it is.
			if (fProvider instanceof CSSDocumentProvider)
				((CSSDocumentProvider)fProvider).shutdown();
			fProvider = null;
		}
		finally
		{
			// This runs even when shutdown throws, so the platform stop and the clearing of the
			// shared instance always happen.
			super.stop(context);
			plugin = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static CSSCorePlugin getDefault()
	{
		return plugin;
	}

	/**
	 * A provider registered for the "css" extension wins; otherwise a local CSSDocumentProvider
	 * is created.
	 */
	public IDocumentProvider getDocumentProvider()
	{
		if (fProvider == null)
		{
			fProvider = DocumentProviderRegistry.getDefault().getDocumentProvider("css"); //$NON-NLS-1$
			if (fProvider == null)
				fProvider = new CSSDocumentProvider();
		}
		return fProvider;
	}

	/**
	 * A null message falls back to the throwable's localized message, then to "Error".
	 */
	public static void log(String message, Throwable t)
	{
		if (message == null && t != null)
			message = t.getLocalizedMessage();
		if (message == null)
			message = "Error"; //$NON-NLS-1$
		// Before construction or after stop there is no plug-in log, so the message goes to
		// standard error and the throwable is dropped.
		if (plugin == null)
		{
			System.err.println(message);
			return;
		}
		plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, t));
	}
}
