package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.editors.actionscript.imports.SmartImportManager;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.mxml.code.MXMLDocumentProvider;
import com.adobe.flexbuilder.editors.mxml.code.imports.MXMLSmartImportProcessor;
import com.adobe.flexbuilder.editors.mxml.code.lookup.MXMLLookupProcessor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class MXMLPlugin extends AbstractUIPlugin {
	
	// The shared instance.
	private static MXMLPlugin plugin;
	// Resource bundle.
	private ResourceBundle resourceBundle;

	private IDocumentProvider fProvider;
	
	/**
	 * This flag is static and shared by all callers. It starts as true and is changed only through
	 * setUseStatefulModel.
	 */
	private static boolean useStatefulModel = true;


	/**
	 * The constructor.
	 */
	public MXMLPlugin() 
	{
		super();
		// The shared instance is set before anything else, so getDefault works as soon as the
		// constructor has run. It returns null before that.
		plugin = this;
		
		try 
		{
			resourceBundle= ResourceBundle.getBundle("com.adobe.flexbuilder.editors.mxml.MXMLPluginResources"); //$NON-NLS-1$
		} 
		catch (MissingResourceException x)
		{
			// A missing bundle is allowed; getResourceString then returns each key unchanged.
			resourceBundle = null;
		}

	}
	
	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception
	{
		// The superclass must start first so the bundle is active before workbench services are
		// used.
		super.start(context);
		
		// Register with the PlatformUI window listener
        PlatformUI.getWorkbench().addWindowListener(new IWindowListener()
   			{
	            /**
	             * windowActivated
	             */
	            public void windowActivated(IWorkbenchWindow window)
	            {
	                // do nothing
	            }
	            
	            /**
	             * windowDeactivated
	             */
	            public void windowDeactivated(IWorkbenchWindow window)
	            {
	                // do nothing
	            }
	            
	            /**
	             * windowClosed
	             */
	            public void windowClosed(IWorkbenchWindow window)
	            {
	                // Clean up our state when the window is closed
	                MXMLEditorViewManager.removeManager(window);
	            }
	            
	            /**
	             * windowOpened
	             */
	            public void windowOpened(IWorkbenchWindow window)
	            {
	                // Make a manager for the new window
	                MXMLEditorViewManager.createManager(window);
	            }
   			});
		
        // Create a manager for each existing window
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		// The window listener only sees windows opened after it is registered, so windows that
		// already exist need a manager made here.
		for (int i = 0; i < windows.length; i++)
		{
		    MXMLEditorViewManager.createManager(windows[i]);
		}
		
		 
		// The key "mxml" ties these processors to MXML files in the shared managers.
		SmartImportManager.Instance().registerProcessor("mxml", new MXMLSmartImportProcessor());
		LookupManager.Instance().registerProcessor("mxml", new MXMLLookupProcessor());
		
	}
	
	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// The superclass stop runs in the finally block, so it still runs if the provider shutdown
		// throws.
		try {
			if (fProvider instanceof MXMLDocumentProvider)
				((MXMLDocumentProvider)fProvider).shutdown();
			fProvider = null;
		} finally {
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
		// The provider is created lazily. One registered for "mxml" is preferred, and the plugin's
		// own provider is the fallback. Only the fallback type is shut down in stop.
		if (fProvider == null) 
		{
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
		try 
		{
			// With no bundle loaded, or no entry for the key, the key itself is returned as the
			// text.
			return (bundle != null) ? bundle.getString(key) : key;
		} 
		catch (MissingResourceException e) 
		{
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() 
	{
		return resourceBundle;
	}

	public static IDocument getCurrentDocument()
	{
        // This assumes there is an active window, an active page and an editor, and that the
        // editor is an MXMLEditor. Any other case throws.
        MXMLEditor part = (MXMLEditor)plugin.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		return part.getCurrentActiveDocument();
	}

	public static boolean isClassAvailable(String inClassName)
	{
		// A null or empty class name counts as available.
		if((inClassName == null) || (inClassName.length() == 0))
			return true;

	    // The lookup uses this plugin's class loader, so a class is found only if this bundle can
	    // see it.
	    ClassLoader cl = MXMLPlugin.getDefault().getClass().getClassLoader();

	    Class cls = null;
	    try
	    {
	    	// A ClassNotFoundException just leaves cls null, so the method returns false.
	    	cls = cl.loadClass(inClassName);
	    }
	    catch(ClassNotFoundException e)
	    {}

	    if(cls != null)
	    	return true;

	    return false;
	}

	/**
	 * Logs an error along with a debugging message
	 */
	public static void log(String inMessage, Throwable inException)
	{
		MXMLPlugin plugin = MXMLPlugin.getDefault();
		
		// new status
		IStatus status = new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), 1, inMessage, inException);
		
		// log it
		ILog log = plugin.getLog();
		log.log(status);
	}
	
	/**
	 * Logs a warning along with a message
	 */
	public static void warn(String inMessage, Throwable inException)
	{
		MXMLPlugin plugin = MXMLPlugin.getDefault();
		
		// new status
		IStatus status = new Status(IStatus.WARNING, plugin.getBundle().getSymbolicName(), 1, inMessage, inException);
		
		// log it
		ILog log = plugin.getLog();
		log.log(status);
	}

	public static boolean isUseStatefulModel() {
		return useStatefulModel;
	}
	
	public static void setUseStatefulModel(boolean use) {
		MXMLPlugin.useStatefulModel = use;
	}
	
	
}
