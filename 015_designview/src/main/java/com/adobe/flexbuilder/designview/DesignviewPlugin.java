package com.adobe.flexbuilder.designview;

import com.adobe.flexbuilder.util.PluginProperties;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class DesignviewPlugin extends Plugin {

        //The shared instance.
        protected static DesignviewPlugin plugin;

        //The directory where our shipped SWF files are located.
        public String swfs8Dir;
        
        /**
         * The constructor.
         */
        public DesignviewPlugin() 
        {
                super();
                // The shared instance is set here at construction, so getDefault() returns null
                // until the framework has created the plugin.
                plugin = this;
        }

        public void start(BundleContext context) throws Exception 
        {
            super.start(context);
            
            // set up the directory for our swf files.
            // On non-Windows systems the resolved path may contain a relative
            // "../" part; only what follows the last ".." is kept.
            //
            Path path = new Path( "/Player8" );
            URL baseUrl = FileLocator.find( getBundle(), path, null );
            URL resUrl;
            try
            {
                resUrl = FileLocator.resolve( baseUrl );
            }
            catch (IOException e)
            {
                // If the bundle entry cannot be resolved, swfs8Dir stays null; callers must allow
                // for that.
                return;
            }

            if ( Platform.getOS().equals(Platform.OS_WIN32) )
            {
                // Windows it's just like this, you lucky ducks:
                swfs8Dir = resUrl.getFile();
                swfs8Dir = ((IPath) new Path( swfs8Dir )).toOSString();
                // A leading slash is added so the Windows path always starts with "/", matching
                // the non-Windows branch.
                if ( swfs8Dir.length() > 0 && swfs8Dir.charAt(0) != '/' )
                    swfs8Dir = "/" + swfs8Dir;
            }
            else // MacOS
            {
                // make URL for the plugins SWF directory:
                String filePath = resUrl.getPath();
                // On non-Windows systems only the text after the last ".." is kept, e.g.
                // "/a/../plugins/x/Player8" becomes "/plugins/x/Player8" once the slash is added
                // back.
                int pos = filePath.lastIndexOf( ".." );
                if ( pos > 0 )
                    filePath = filePath.substring( pos+2, filePath.length() );
                swfs8Dir =  "/" + filePath;
            }
        }

        /**
         * Returns the shared instance.
         */
        public static DesignviewPlugin getDefault() {
                return plugin;
        }

        
        /**
         * Cached tri-state: -1 not yet read, 0 off, 1 on. The option is read once and never
         * re-read.
         */
        private static int ourTraceOption = -1;
        
	public static boolean traceIsEnabled()
	{   
        if ( ourTraceOption == -1 )
        {
            // Needs the plugin to be constructed already, since plugin is dereferenced without a
            // null check.
            PluginProperties pluginProperties = new PluginProperties( plugin.getBundle() );
            String bundleName = plugin.getBundle().getSymbolicName();
            String traceValue = pluginProperties.getOption( bundleName + "/trace" );
            if ( traceValue == null )
            {
                ourTraceOption = 0;
                return false;
            }
            else
                ourTraceOption = traceValue.equals( "true" ) ? 1 : 0;
        }
        if ( ourTraceOption == 1 )
            return true;
        else
            return false;
    }

}
