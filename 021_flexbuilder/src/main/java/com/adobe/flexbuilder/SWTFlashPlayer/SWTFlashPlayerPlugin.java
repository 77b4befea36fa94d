package com.adobe.flexbuilder.SWTFlashPlayer;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class SWTFlashPlayerPlugin extends Plugin 
{

	//The shared instance.
	static SWTFlashPlayerPlugin plugin;

	//The folder that contains the native libraries
	static String pluginNativeLibsDir;
	
	/**
	 * Set from the "<bundle id>/trace" debug option when the plugin starts, and false otherwise.
	 */
	public static boolean trace = false;

 
	/**
	 * The constructor.
	 */
	public SWTFlashPlayerPlugin()
	{
		super();
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation.
	 * 
	 * @param context
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		
		initializeOptions();

		// On other platforms pluginNativeLibsDir stays null, the same as when the native bridge is
		// not loaded.
		if (Platform.getOS().equals("win32"))
		{
        // Resolve the path to the native libraries
			IPath path = new Path("\\ws\\win32");				 
			// Reads the shared instance that the constructor sets, which is this same plugin.
			URL url1 = plugin.find(path);
			try { 
				// Use the Platform to resolve the path into a local form
				url1 = Platform.resolve(url1); 
			} catch (IOException ex) 
			{
				// Leave the folder unset
				return;
			}

			 // If the path is not found, url1 may be null here and the call would fail.
			 pluginNativeLibsDir = url1.getFile();
			 // IPath.toOSString returns a String which is the platform
			 // specific representation of the full path within the plugin. 
			 // This String is what is expected by native libraries
			 IPath osDir = new Path( pluginNativeLibsDir );
			 // Converts the path to backslash form on Windows.
			 pluginNativeLibsDir = osDir.toOSString();
			 // A path that is empty after conversion is left as it is, without a leading slash.
			 if( pluginNativeLibsDir.length() > 0
				 && pluginNativeLibsDir.charAt(0) != '/' )
			 {
				 // Prepend a / for passing to native code
				 pluginNativeLibsDir = "/" + pluginNativeLibsDir;
			 }
		}
	}

	/**
	 * This method is called when the plug-in is stopped.
	 * 
	 * @param context
	 */
	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static SWTFlashPlayerPlugin getDefault()
	{
		return plugin;
	}

	private void initializeOptions() 
	{
		String pluginIdentifier = getBundle().getSymbolicName();
		trace = getDebugOption(pluginIdentifier + "/trace",false);

	}

	private boolean getDebugOption(String key, boolean defaultValue) {
		String debugOption = Platform.getDebugOption(key);
		if (debugOption == null) {
			return defaultValue;
		}
		// Any value other than exactly "true" counts as false; only a missing option falls back to
		// the default.
		return "true".equals(debugOption);
	}
}
