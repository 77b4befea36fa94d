package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;

/**
 * <p>
 * This object holds on to all the relevant data that the flex project wizard has
 * concerning server information: the type of server, the
 * server url, server path, and server context root.
 * </p>
 */
public class FlexServerConfiguration 
{
	// this is the root folder that of where the flex war/ear folder will get copied to.
	// Can be changed in the wizard.
	private IPath serverRootFolder = FlexProjectManager.getDefaultFlexServerRootDirectory();
	 
	// The base url of the server.
	private URL serverRootURL;

	// The root context of the war relative to the serverRootURL. you can have
	// more than one context applied to a server;
	private String contextRoot;

	// The type of server or no server; never null.
	private FlexServerType flexServerType = FlexServerType.NO_SERVER;

	// This says if the builder should create a swf, or wait for another build mechanism
    private boolean buildSWFFile = true;	

	// Constructor for class.
	public FlexServerConfiguration()
	{
		try
		{
			// Default server URL used until the wizard sets another one; the catch branch is not
			// expected to run for this literal.
			serverRootURL = new URL("http://localhost:8700/flex/"); //$NON-NLS-1$
		}
		catch (MalformedURLException e)
		{
			// should never occur, the url is a hardcoded constant
			FlexProjectCore.log("Default url is malformed http://localhost:8700/flex/", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns the serverRootFolder.
	 * @return IPath
	 */
	public IPath getServerRootFolder()
	{
		return serverRootFolder;
	}

	/**
	 * Sets the serverRootFolder.
	 * @param serverRootFolder The serverRootFolder to set
	 */
	public void setServerRootFolder(IPath serverRootFolder)
	{
		this.serverRootFolder = serverRootFolder;
	}

	/**
	 * Returns the serverRootURL.
	 * @return URL
	 */
	public URL getServerRootURL()
	{
		return serverRootURL;
	}
	
	public void setServerContextRoot(String contextRoot)
	{
		this.contextRoot = contextRoot;
	}

	public String getServerContextRoot()
	{
		return contextRoot;
	}
	
	/**
	 * Sets the serverRootURL.
	 * @param serverRootURL The serverRootURL to set
	 */
	public void setServerRootURL(URL serverRootURL)
	{
		this.serverRootURL = serverRootURL;
	}

	/**
	 * Get the type of the server that should be used. The value should not be null
	 * @return FlexServerType
	 */
	public FlexServerType getFlexServerType()
	{
		return flexServerType;
	}

	/**
	 * Set the type of the server that should be used; null means no server.
	 * @param flexServerType
	 */
	public void setFlexServerType(FlexServerType flexServerType)
	{
	    // Null is stored as NO_SERVER so that getFlexServerType never returns null and callers can
	    // compare with == safely.
	    if ( flexServerType == null ) {
	        flexServerType = FlexServerType.NO_SERVER;
	    }
		this.flexServerType = flexServerType;
	}

    /**
     * @return the buildSWFFile
     */
    public boolean isBuildSWFFile()
    {
        return buildSWFFile;
    }

    /**
     * @param buildSWFFile the buildSWFFile to set
     */
    public void setBuildSWFFile(boolean buildSWFFile)
    {
        this.buildSWFFile = buildSWFFile;
    }

    
}
