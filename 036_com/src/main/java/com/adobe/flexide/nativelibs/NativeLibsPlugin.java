/*
 * Eclipse plugin activator that publishes its running instance through getDefault. The instance is
 * set in start and cleared in stop after CoolTypeJNI and NativeImporter are shut down. The two
 * path helpers choose "Frameworks" on macOS and "libs" elsewhere, look that folder up inside the
 * bundle, and turn the resolved file URL into an OS path. They return null when nothing is found
 * or anything throws.
 */
package com.adobe.flexide.nativelibs;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class NativeLibsPlugin extends Plugin
{
	public static final String MAC_LIB_FOLDER = "Frameworks";

	public static final String WIN_LIB_FOLDER = "libs";

	public static final String PLUGIN_ID = "com.adobe.flexide.nativelibs"; //$NON-NLS-1$

	private static NativeLibsPlugin plugin;

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception
	{
		CoolTypeJNI.Shutdown();
		NativeImporter.Shutdown();
		plugin = null;
		super.stop(context);
	}

	public static NativeLibsPlugin getDefault()
	{
		return plugin;
	}
	
	public static String getNativeLibsFolderPath()
	{
		String libsFolder;
		if(Platform.getOS().equals(Platform.OS_MACOSX))
			libsFolder = MAC_LIB_FOLDER;
		else
			libsFolder = WIN_LIB_FOLDER;
		
		try 
		{
			// getDefault is null before start and after stop. The resulting NullPointerException
			// is caught below and yields null.
			URL urlLibsFolder = FileLocator.find(NativeLibsPlugin.getDefault().getBundle(), new Path(libsFolder), null);
			if(urlLibsFolder == null) 
				return null;
			
			String path = FileLocator.resolve(urlLibsFolder).toExternalForm();
			// Strips the URL scheme: on Windows "file:/C:/app/libs" becomes "C:/app/libs", and
			// elsewhere "file:/Users/app/Frameworks" becomes "/Users/app/Frameworks".
			if (Platform.getOS().equals(Platform.OS_WIN32))
				path = path.replaceFirst("file:/", "");
			else
				path = path.replaceFirst("file:/", "/");
			IPath osPath = new Path(path);
	
			return osPath.toOSString();		
		} 
		catch (Exception e) 
		{
			return null;
		}
	}
	
	public static String getPathForNativeLib(String nativeLib)
	{
		String libsFolder;
		if(Platform.getOS().equals(Platform.OS_MACOSX))
			libsFolder = MAC_LIB_FOLDER;
		else
			libsFolder = WIN_LIB_FOLDER;
		
		try 
		{
			URL urlLibsFolder = FileLocator.find(NativeLibsPlugin.getDefault().getBundle(),
	                new Path(libsFolder + "/" + nativeLib), null);
			if(urlLibsFolder == null)
				return null;
	
			String path = FileLocator.resolve(urlLibsFolder).toExternalForm();
			if (Platform.getOS().equals(Platform.OS_WIN32))
				path = path.replaceFirst("file:/", "");
			else
				path = path.replaceFirst("file:/", "/");
			// Drops the file name, so the result is the folder that holds nativeLib, not the
			// library's own path.
			IPath osPath = new Path(path).removeLastSegments(1);
	
			return osPath.toOSString();
		} 
		catch (Exception e) 
		{
			return null;
		}
	}
}
