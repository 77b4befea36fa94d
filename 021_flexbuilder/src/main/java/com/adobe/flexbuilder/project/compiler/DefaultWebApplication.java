/*
 * Chooses the folders a web application uses for frameworks and samples. A release build with a
 * known SDK path uses that SDK's frameworks and samples folders. A dev build, marked by a bundle
 * version of 0.0.0, or a missing SDK path falls back to the plugin's bundled resources folder. If
 * resolving that folder fails, the error is logged, the web app root is not set and samplesDir
 * stays null.
 */
package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public class DefaultWebApplication extends WebApplication
{
    private File samplesDir;
    
    public DefaultWebApplication()
    {
        // Declaring local final makes the compiler check that each branch assigns it exactly once.
        final boolean local;
        
        if (isDevBuild())
        {
            local = true;
        }
        else
        {
            final IPath sdkHome = FlexBuilderInstallation.getSDKPath();
            
            if (sdkHome != null)
            {
                samplesDir = sdkHome.append("samples").toFile();
                setWebAppRoot(sdkHome.append("frameworks").toFile());
                local = false;
            }
            else
            {
            	local = true;	// no SDK path, fall back to the plugin's resources
            }
        }        
        
        if (local)
        {
            // Platform.asLocalURL turns the bundle entry URL into a local file URL, so its path
            // can be used as a folder.
            final URL url = getPlugin().getBundle().getEntry("resources");
            
            IPath frameworksDir = null;
            
            try
            {
                final IPath resourceDir = new Path(Platform.asLocalURL(url).getPath());
                frameworksDir = resourceDir.append("frameworks");
                samplesDir = resourceDir.append("samples").toFile();
            }
            catch (IOException e)
            {
                FlexProjectCore.log("Couldn't find local copy of frameworks", e);
            }
            
            if (frameworksDir != null)
                setWebAppRoot(frameworksDir.toFile());
        }
    }
    
    /**
     * Only a Bundle-Version header of exactly 0.0.0 counts as a dev build.
     */
    public static boolean isDevBuild()
    {
        return (FlexProjectCore.getDefault().getBundle().getHeaders().get("Bundle-Version").equals("0.0.0"));
    }

    private Plugin getPlugin()
    {
        return FlexProjectCore.getDefault();
    }
    
    public File getFlexConfigDir()
    {
        return getWebAppRoot();
    }
    
    /**
     * The license directory is the frameworks directory itself.
     */
    public File getFrameworkLicenseDir()
    {
        return getFrameworksDir();
    }
    
    public File getSamplesDir()
    {
        // Null when neither branch could set it.
        return samplesDir;
    }
}
