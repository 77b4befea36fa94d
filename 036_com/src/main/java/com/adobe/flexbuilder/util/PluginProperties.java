package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Wrapper for the options file for eclipse plugins.  Note that all values are 
 * overridden by values from the Platform.getDebugOption() since running a 
 * command line instance of eclipse can set these options too.
 */
public class PluginProperties
{
	private static final long serialVersionUID = 1L;
	/**
	 * This is shared by all instances and loaded by a constructor only while it is still null.
	 * Once a load succeeds, later bundles reuse it, and a missing global file is looked for again
	 * on every construction.
	 */
	private static Properties globalProperties = null;
    private Properties properties;
    
    /**
     * Properties are loaded from the .options file at the root of the bundle
     * specified by the constructor.  Global options are loaded once from a
     * .options file in the platform install location.  System properties are
     * not included.
     */
    public PluginProperties(Bundle bundle)
    {
        try 
        {
        	// A bundle without /.options leaves properties null, and getOption then skips this
        	// source.
        	URL optionsFile = bundle.getEntry("/.options");
            if (optionsFile != null)
            {
            	properties = new Properties();
            	
            	// Note: must close or the file stays locked on windows
    	    	InputStream optionsStream = optionsFile.openStream();
    	    	try 
    	    	{
    	    		properties.load(optionsStream);
    	    	}
    	    	finally
    	    	{
    	    		optionsStream.close();
    	    	}
            }
		} 
        catch (IllegalStateException e) 
        {
			GlobalLog.log("Failed to init PluginProperties: ", e);
			properties = null;
        }
        catch (IOException e) 
        {
        	// The .options file is not required, so ok if not found
			properties = null;
		} 
        catch (IllegalArgumentException e) 
        {
        	GlobalLog.log( "Malformed options file for plugin " + bundle.getSymbolicName(), e);
			properties = null;
        }
        
        if(globalProperties == null)
        {
	        try
	        {
	        	if (Platform.getInstallLocation() != null)
	        	{
	        		URL url = Platform.getInstallLocation().getURL();
	        		if (url != null)
	        		{
						IPath path = new Path(url.getPath());
	        			path = path.append(".options");
	        			File optionsFile = path.toFile();
						if (optionsFile.exists())
						{
							URL optionsFileURL = path.toFile().toURL();
							if (optionsFileURL != null)
							{
								globalProperties = new Properties();
								InputStream globalStream = optionsFileURL.openStream();
								try
								{
									globalProperties.load(globalStream);
								}
								finally
								{
									globalStream.close();
								}
							}
						}
	        		}
	        	}
	        }
	        catch (IllegalStateException e)
	        {
	        	GlobalLog.log("Failed to init global PluginProperties: ", e);
	        	globalProperties = null;
	        }
	        catch (IOException e)
	        {
	        	globalProperties = null;
	        }
	        catch (IllegalArgumentException e)
	        {
	        	GlobalLog.log("Malformed global .options file.", e);
	        	globalProperties = null;
	        }
        }
    }
    
    /**
     * From the options files and also from the runtime, with
     * Platform.getDebugOption taking precedence
     */
    public String getOption(String key)
    {
    	// The lookup order is the runtime debug option, then the global .options, then the
    	// bundle's .options. The first non-null value wins.
    	String option = Platform.getDebugOption(key);
    	
    	if (option == null && globalProperties != null)
    	{
    		option = globalProperties.getProperty(key);
    	}

    	if (option == null && properties != null)
    	{
    		option = properties.getProperty(key);
        }
    	
        return option;
    }

    /**
     * From the options files and also from the runtime, with
     * Platform.getDebugOption taking precedence
     */
    public String getOption(String key, String defaultValue)
    {
    	String option = Platform.getDebugOption(key);
    	
    	if (option == null && globalProperties != null)
    	{
    		option = globalProperties.getProperty(key);
    	}
    	if (option == null && properties != null)
    	{
    		option = properties.getProperty(key);
    	}
    	if (option == null)
    	{
    		option = defaultValue;
    	}
    	return option;
    }
    
    /**
     * Returns boolean true only if the string is "true", case insensitive, after trimming
     */
	public boolean getBooleanOption(String key, boolean defaultValue)
	{
		// The default is passed as a string, so option is never null here. " TRUE " gives true,
		// while "yes" or "1" give false.
		String option = getOption(key, defaultValue ? "true" : "false");
		return "true".equalsIgnoreCase(option.trim());
	}
}
