/*
 * Acts as the plugin singleton. The constructor publishes the instance; start registers a CSS
 * provider with the properties view; stop shuts down the shared document provider and then clears
 * both statics. The document provider is looked up lazily from the registry for "css", with a new
 * CSSDocumentProvider as the fallback. log writes errors to this plugin's log and needs a live
 * instance.
 */
package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.css.editor.ui.pi.CSSPIProvider;
import com.adobe.flexide.css.core.code.CSSDocumentProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class CSSEditorPlugin extends AbstractUIPlugin
{
	//The shared instance.
	private static CSSEditorPlugin ourPlugin;

	/**
	 * Shared by all callers of getDocumentProvider; it is null until first requested and again
	 * after stop.
	 */
	private static IDocumentProvider ourProvider;

	/**
	 * The constructor.
	 */
	public CSSEditorPlugin()
	{
		super();
		ourPlugin = this;
		ourProvider = null;
	}

	@Override
    public void start(BundleContext context) throws Exception {
		super.start(context);
		PropertiesView.addProvider(new CSSPIProvider());
	}
	
	@Override
    public void stop(BundleContext context) throws Exception
	{
		try
		{
			// Only a provider of this class is shut down; a registry provider of another type is
			// just dropped.
			if (ourProvider instanceof CSSDocumentProvider)
			{
				((CSSDocumentProvider)ourProvider).shutdown();
			}
			
			ourProvider = null;
		}
		finally
		{
			// The finally block makes sure the superclass stop runs and the instance is cleared
			// even if the shutdown throws.
			super.stop(context);
			ourPlugin = null;			
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static CSSEditorPlugin getDefault()
	{
		return ourPlugin;
	}
	
	public static IDocumentProvider getDocumentProvider()
	{
		if (ourProvider == null)
		{
			ourProvider = DocumentProviderRegistry.getDefault().getDocumentProvider("css"); //$NON-NLS-1$
			if (ourProvider == null)
			{
				ourProvider = new CSSDocumentProvider();
			}
		}
		return ourProvider;
	}
	
	public static void log(String message, Throwable t)
	{
		// Dereferences ourPlugin directly, so a call before construction or after stop throws
		// NullPointerException.
		ourPlugin.getLog().log(new Status(IStatus.ERROR,ourPlugin.getBundle().getSymbolicName(),1,message,t));		
	}
}
