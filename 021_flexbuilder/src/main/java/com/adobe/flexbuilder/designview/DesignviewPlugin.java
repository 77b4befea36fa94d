package com.adobe.flexbuilder.designview;

import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class DesignviewPlugin extends Plugin {
	//The shared instance.
	protected static DesignviewPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	/**
	 * Only swfs8Dir is ever assigned, by start(); swfs7Dir is never set here and stays null.
	 */
	public String swfs7Dir;
	public String swfs8Dir;
	/**
	 * Always set to false at the top of start(), so the Player8 folder is the one resolved.
	 */
	private boolean m_usingPlayer7;

	/**
	 * The constructor.
	 */
	public DesignviewPlugin() {
		super();
		// The shared instance is published before the resource bundle is loaded, so getDefault()
		// can return this object while resourceBundle is still null.
		plugin = this;
		try {
			resourceBundle= ResourceBundle.getBundle("com.adobe.flexbuilder.designview.DesignviewPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated; getResourceString then returns each key unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		// Use this to turn Flash Player 7 on or off
		m_usingPlayer7 = false;
		IPath p;
		// m_usingPlayer7 was just forced to false, so only the else branch runs.
		if (m_usingPlayer7)
		{
			p = new Path("/Player7");
		}
		else
		{
			p = new Path("/Player8");
		}

		IPath fileLoc;
		// find() works with the plugin-relative path; if the folder is not found, url can be null
		// and resolve() is still called with it.
		URL url = plugin.find(p);
		try {
			url = Platform.resolve(url);
		} catch (IOException ex) {
			// If the URL can't be resolved, swfs8Dir stays null and start() ends early without
			// failing activation.
			return;
		}
		
		if (Platform.getOS().equals(Platform.OS_WIN32)) {
			// On Windows the URL file part starts with a slash before the drive, e.g.
			// "/C:/x/Player8/"; Path plus toOSString turns it into the native form, which is then
			// given a leading slash again if it lacks one.
			swfs8Dir = url.getFile();

			fileLoc = new Path(swfs8Dir);
			swfs8Dir = fileLoc.toOSString();
			// we need to make sure that we have a forward-slash at the beginning
			if (swfs8Dir.length() > 0 && swfs8Dir.charAt(0) != '/')
				swfs8Dir = new StringBuffer("/").append(swfs8Dir).toString();
		}
		else {
			String loc = url.getPath();
			// On other platforms everything up to and including the last ".." is dropped, so
			// "/a/../b/Player8" becomes "/b/Player8". At index 0 nothing is trimmed.
			int idx = loc.lastIndexOf("..");
			if (idx > 0)
				loc = loc.substring(idx+2, loc.length());
			// A leading slash is always added, so a path that already starts with one ends up with
			// two.
			swfs8Dir = new StringBuffer("/").append(loc).toString();
		}
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static DesignviewPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Throws NullPointerException if called before the plugin has been constructed.
		ResourceBundle bundle = DesignviewPlugin.getDefault().getResourceBundle();
		try {
			// A null bundle and a missing key both give back the key itself.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
}
