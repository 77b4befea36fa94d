/*
 * Holds the server settings picked in a project wizard as a mutable bean: the root folder and URL,
 * the context roots, the output folder and flags for each server technology. An instance built for
 * a new project starts with the manager's default root directory and a fixed local root URL.
 * Otherwise every reference field starts null except the server type. Pages read and write the
 * values through paired getters and setters, with no checks across fields. isValid is only stored
 * here and is set by callers.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;

public class FlexServerConfiguration
{
    // new projects start with the default server root folder and URL
    public FlexServerConfiguration(boolean isNewProject)
    {
        if ( isNewProject )
        {        	
            // Only new projects get defaults, so for an existing project getServerRootFolder and
            // getServerRootURL return null until a setter is called.
            serverRootFolder = FlexProjectManager.getDefaultFlexServerRootDirectory();
            
            // The catch is needed because the URL constructor declares MalformedURLException. On
            // that path the error is logged and serverRootURL stays null.
            try
            {
 
     	            serverRootURL = new URL("http://localhost:8400/lcds/"); //$NON-NLS-1$
  	        }
            catch (MalformedURLException e)
    	    {
    	        FlexProjectCore.log("Default url is malformed " + "http://localhost:8400/lcds/", e);  //$NON-NLS-1$//$NON-NLS-2$
    	    }
        }
    }
    
    public boolean isValid()
    {
        // This is true unless a caller has set it false, because the field starts as true.
        return isValid;
    }
    
    public void setIsValid(boolean valid)
    {
        isValid = valid;
    }
    
    
    public IPath getServerRootFolder()
    {
        return serverRootFolder;
    }
    public void setServerRootFolder(IPath serverRootFolder)
    {
        this.serverRootFolder = serverRootFolder;
    }
    public URL getServerRootURL()
    {
        return serverRootURL;
    }
        
    public void setFlexWarLocation(String warLocation)
    {
        this.flexWarLocation = warLocation;
    }

    public String getFlexWarLocation()
    {
        return this.flexWarLocation;
    }

    public void setServerContextRoot(String contextRoot)
    {
        this.contextRoot = contextRoot;
    }

    public String getServerContextRoot()
    {
        return this.contextRoot;
    }
    
    public void setServerRootURL(URL serverRootURL)
    {
        this.serverRootURL = serverRootURL;
    }
    
    public FlexServerType getFlexServerType()
    {
        return flexServerType;
    }
    
    public void setFlexServerType(FlexServerType type)
    {
    	// A null type is stored as NO_SERVER. Together with the field's initial value, this means
    	// getFlexServerType never returns null.
    	if(type == null)
    		type = FlexServerType.NO_SERVER;
        this.flexServerType = type;
    }
    
    public void setJavaContextRoot(String context)
    {
        this.javaContextRoot = context; 
    }
    
    
    public String getJavaContextRoot()
    {
        return javaContextRoot; 
    }

    public void setJavaContentDirectory(String dir)
    {
        this.javaContentDirectory = dir; 
    }
    
    public String getJavaContentDirectory()
    {
        return javaContentDirectory;
    }
    
    
    public void setWtpUseLcds(boolean useLcds)
    {
        this.wtpUseLcds = useLcds;
    }
    
    public boolean getWtpUseLcds()
    {
        return wtpUseLcds; 
    } 
    

    public void setWtpTargetRuntime(String targetRuntime)
    {
        this.wtpTargetRuntime = targetRuntime;
    }
    
    public String getWtpTargetRuntime()
    {
        return wtpTargetRuntime;
    }
    
    
    public void setPhpWebroot(String webroot)
    {
        this.phpWebroot = webroot;
    }
    
    public String getPhpWebroot()
    {
        return phpWebroot; 
    } 
    
    public void setPhpRootUrl(String rootUrl)
    {
        this.phpRootUrl = rootUrl;
    }
    
    public String getPhpRootUrl()
    {
        return phpRootUrl; 
    } 
    
    public void setJavaSrc(String src)
    {
        this.javaSrc = src;
    }
    
    public String getJavaSrc()
    {
        return javaSrc; 
    }
    
    public void setFlexOutputFolder(IPath outputFolder)
    {
        flexOutputFolder = outputFolder;
    } 
    
    public IPath getFlexOutputFolder()
    {
        return flexOutputFolder;
    }
    
    public void setAspProjectType(boolean useIIS)
    {
        this.useIIS = useIIS;
    }
    
    /**
     * Returns the useIIS flag. The build paths page requires a source folder for an ASP_SERVER
     * project when this is false.
     */
    public boolean getAspProjectType()
    {
        return useIIS;
    }
    
    public void setCFRootFolder(IPath root)
    {
        CFRootFolder = root;
    }
    
    public IPath getCFRootFolder()
    {
        return CFRootFolder;
    }
    
    public void setUseBlazeDs(boolean useBlaze)
    {
    	useBlazeDs = useBlaze;
    }
    
    public boolean getUseBlazeDs()
    {
    	return useBlazeDs;
    }
    /**
     * The root folder and root URL are null unless the project is new or a setter has filled them.
     */
    private IPath serverRootFolder;
    private URL serverRootURL;
    private String contextRoot;
    private FlexServerType flexServerType = FlexServerType.NO_SERVER;
    private String flexWarLocation;
    /**
     * For J2EE_SERVER projects the build paths page sets this to the last segment of the root URL
     * whenever that segment is non-empty.
     */
    private String javaContextRoot;
    private String javaContentDirectory;
    private boolean wtpUseLcds;
    private boolean useBlazeDs;
    private String wtpTargetRuntime;
    private String phpWebroot;
    private String phpRootUrl;
    private String javaSrc;
    private IPath flexOutputFolder;
    private boolean useIIS;
    private IPath CFRootFolder;
    /**
     * Starts true, so a configuration counts as valid until a caller says otherwise.
     */
    private boolean isValid = true;
    
}
