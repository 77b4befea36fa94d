/*
 * Eclipse UI plug-in class whose constructor stores itself in a static field, so getDefault and
 * the static helpers only work after the platform has created the instance. It loads the
 * UIPluginResources bundle and returns keys unchanged when the bundle or a key is missing. It
 * starts ASNUIBridge after the superclass start, writes errors to the plug-in log, and builds one
 * image registry preloaded with SharedImages descriptors.
 */
package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.ui.asn.ASNUIBridge;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class UIPlugin extends AbstractUIPlugin
{
    private static UIPlugin plugin;
    private ResourceBundle resourceBundle;
    private ImageRegistry fImageRegistry;

	public UIPlugin()
    {
		super();
		plugin = this;
		try
        {
			resourceBundle = ResourceBundle.getBundle("com.adobe.flexbuilder.ui.UIPluginResources");
		}
        catch (MissingResourceException exception)
        {
			// A null bundle is allowed; getResourceString then returns the key itself.
			resourceBundle = null;
		}
	}

	public void start(BundleContext context) throws Exception {
        super.start(context);
        // Called after super.start, so the plug-in is already started when ASNUIBridge.start runs.
        ASNUIBridge.start();
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);

	}

	/**
	 * Returns the shared instance.
	 */
	public static UIPlugin getDefault()
    {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
    public static String getResourceString(String key)
    {
        ResourceBundle bundle = getDefault().getResourceBundle();
        try
        {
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
	
	public static void log(String msg, Throwable e)
	{
		UIPlugin p = getDefault();
		// Logs at ERROR severity with code 1 under the bundle's symbolic name; the call throws
		// NullPointerException if no plug-in instance exists yet.
		p.getLog().log(new Status(Status.ERROR, 
		        p.getBundle().getSymbolicName() /* ID */, 1 /*EXC_GENERAL */, msg, e));
	}
	
	protected ImageRegistry createImageRegistry() 
	{
        // The registry is cached in fImageRegistry, so the puts run only once; getImageRegistry
        // sends every call here and always gets the same instance.
        if (fImageRegistry == null) 
        {
            ImageRegistry registry = super.createImageRegistry();

            registry.put(SharedImages.ICON_CHECK_ID, SharedImages.ICON_CHECK);
            registry.put(SharedImages.ICON_YIELD_ID, SharedImages.ICON_YIELD);
            registry.put(SharedImages.ICON_TRIAL_ID, SharedImages.ICON_TRIAL);
            registry.put(SharedImages.IMAGE_ABOUT_ID, SharedImages.IMAGE_ABOUT);
            registry.put(SharedImages.IMAGE_ABOUT_EDU_ID, SharedImages.IMAGE_ABOUT_EDU);
            
            fImageRegistry = registry;
        }
        return fImageRegistry;
    }
	
	public ImageRegistry getImageRegistry() {
        return createImageRegistry();
    }
}
