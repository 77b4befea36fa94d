/*
 * Plugin activator for the MXML editor bundle. It keeps a static shared instance and loads an
 * optional resource bundle. On start it registers the properties manager, the MXML lookup
 * processor, the change-region provider and the ID-rename value-commit participant. It creates the
 * document provider lazily and shuts it down on stop if it is an MXMLDocumentProvider. The static
 * helpers for resource strings, class lookup, logging and the current document all reach the
 * shared instance, so they need the constructor to have run first.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.actionscript.ui.refactoring.ChangeRegionLookupManager;
import com.adobe.flexbuilder.editors.common.ui.pi.ValueCommitParticipantManager;
import com.adobe.flexbuilder.editors.mxml.code.MXMLDocumentProvider;
import com.adobe.flexbuilder.editors.mxml.code.lookup.MXMLLookupProcessor;
import com.adobe.flexbuilder.editors.mxml.code.ui.refactoring.MXMLChangeRegionProvider;
import com.adobe.flexbuilder.editors.mxml.views.inspector.PropertiesManager;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.DynamicPropertyManager;
import com.adobe.flexbuilder.editors.mxml.views.inspector.refactor.IdRenameParticipant;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class MXMLPlugin extends AbstractUIPlugin
{
	//The shared instance.
	private static MXMLPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	private IDocumentProvider fProvider;
	
	/**
	 * The constructor.
	 */
	public MXMLPlugin()
	{
		super();
		// Set in the constructor so that getDefault, and through it every static helper below,
		// works as soon as the plugin object exists.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.adobe.flexbuilder.editors.mxml.MXMLPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated; getResourceString then returns each key unchanged.
			resourceBundle = null;
		}
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		
		PropertiesManager.register();
		
		LookupManager.Instance().registerProcessor( "mxml", new MXMLLookupProcessor() );
		ChangeRegionLookupManager.getManager().addChangeRegionProvider( new MXMLChangeRegionProvider() );
		ValueCommitParticipantManager.getManager().addParticipant( new IdRenameParticipant() );		
	}

	public void stop(BundleContext context) throws Exception
	{
		try
		{
			// The finally block makes super.stop run even if shutdown or
			// DynamicPropertyManager.stop throws; clearing fProvider lets getDocumentProvider
			// build a fresh one afterwards.
			if (fProvider instanceof MXMLDocumentProvider)
				((MXMLDocumentProvider)fProvider).shutdown();
			fProvider = null;
			DynamicPropertyManager.stop();
		}
		finally
		{
			super.stop(context);
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static MXMLPlugin getDefault()
	{
		return plugin;
	}

	public IDocumentProvider getDocumentProvider()
	{
		if (fProvider == null) {
			// A provider registered for "mxml" takes precedence; only when none exists is a new
			// MXMLDocumentProvider made, and either one is cached until stop.
			fProvider = DocumentProviderRegistry.getDefault().getDocumentProvider("mxml");
			if (fProvider == null)
				fProvider = new MXMLDocumentProvider();
		}
		return fProvider;
	}
	

	/**
	* Returns the string from the plugin's resource bundle,
	* or 'key' if not found.
	*/
	public static String getResourceString(String key)
	{
		ResourceBundle bundle = MXMLPlugin.getDefault().getResourceBundle();
		try {
			// Falls back to the key itself, for example "foo" gives "foo", when there is no bundle
			// or the key is missing.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException nf) {
			return key;
		}
	}

	/**
	* Returns the plugin's resource bundle.
	*/
	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}

	public static IDocument getCurrentDocument(){
		// The cast requires the active editor of the active page to be an MXMLEditor, with an
		// active window and page present.
		MXMLEditor part = (MXMLEditor)plugin.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		return part.getCurrentActiveDocument();
	}
	
	public static boolean isClassAvailable(String inClassName)
	{
		// A null or empty name counts as available, so "no class required" is treated as
		// satisfied.
		if (inClassName == null || inClassName.length() == 0)
		{
			return true;
		}
		
		// Only classes visible to this bundle's class loader count; a ClassNotFoundException
		// leaves theClass null, so the method returns false.
		ClassLoader classLoader = MXMLPlugin.getDefault().getClass().getClassLoader();
		
		Class theClass = null;
		try {
			theClass = classLoader.loadClass(inClassName);
		} catch (ClassNotFoundException cnfe)
		{			
		}
		
		if (theClass != null)
		{
			return true;
		}
		return false;
	}
	
	public static void log(String message, Throwable t)
	{
		MXMLPlugin	mxmlPlugin = MXMLPlugin.getDefault();
		// Logged at ERROR with code 1 under the bundle's symbolic name; warn below does the same
		// at WARNING.
		mxmlPlugin.getLog().log(new Status(IStatus.ERROR, mxmlPlugin.getBundle().getSymbolicName(), 1, message, t));
	}
	
	/**
	 * Process-wide switch, true by default, read and written through the two static accessors
	 * below.
	 */
	private static boolean useStatefulModel = true;
	
	public static boolean isUseStatefulModel() {
		return useStatefulModel;
	}
	
	public static void setUseStatefulModel(boolean flag) {
		useStatefulModel = flag;
	}

	public static void warn(String message, Throwable t)
	{
		MXMLPlugin	mxmlPlugin = MXMLPlugin.getDefault();
		mxmlPlugin.getLog().log(new Status(IStatus.WARNING, mxmlPlugin.getBundle().getSymbolicName(), 1, message, t));
	}

}
