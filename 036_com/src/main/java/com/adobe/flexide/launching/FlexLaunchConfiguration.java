package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathOrUri;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Wraps a debug-framework launch configuration and reads the Flex attributes from it. Every string
 * getter returns an empty string, never null, when an attribute is unset or cannot be read.
 */
public class FlexLaunchConfiguration implements IFlexLaunchConfiguration 
{
	//--------------------------------------------------------------------------
	//
	//  Data
	//
	//--------------------------------------------------------------------------

	/**
	 * The launch configuration object.
	 */
	protected ILaunchConfiguration fConfiguration;
	
	/**
	 * Attribute keys as stored in the launch configuration. Renaming any of them orphans values
	 * already saved under the old key.
	 */
	protected static final String ATTR_PROJECT_NAME = "com.adobe.flexbuilder.debug.ATTR_PROJECT"; //$NON-NLS-1$
	
	protected static final String ATTR_APP_PATH = "com.adobe.flexbuilder.debug.ATTR_APPLICATION"; //$NON-NLS-1$

	protected static final String ATTR_USE_DEFAULT_URLS = "com.adobe.flexbuilder.debug.ATTR_USE_DEFAULT_URLS"; //$NON-NLS-1$

	protected static final String ATTR_RUN_URL = "com.adobe.flexbuilder.debug.ATTR_RUN_URL"; //$NON-NLS-1$
	
	//--------------------------------------------------------------------------
	//
	//  Class methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Constructs a new launch configuration.
	 * 
	 * @param configuration debug framework launch configuration.
	 */
	public FlexLaunchConfiguration(ILaunchConfiguration configuration) {
		fConfiguration = configuration;
	}
	
	//--------------------------------------------------------------------------
	//
	//  IFlexLaunchConfiguration methods
	//
	//--------------------------------------------------------------------------

	/**
     * Returns the name of the associated project, or an empty string if one is not set. 
     * 
     */
    public String getProjectName() {
		// Empty when unset, so callers test length rather than null.
		return getRawStringAttribute(ATTR_PROJECT_NAME);
	}
	
	/**
     * Returns the associated project as an action script project, or <code>null</code>
     * if the project name is not a valid project path.
     * 
     * @return The action script project object.
     */
    public IActionScriptProject getProject() {
		// Validate the project name as a project path before looking up the project.
        String projectName = getProjectName();
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The leading slash makes the name a workspace-absolute path, so IResource.PROJECT checks
		// it as a project-level segment. An empty name yields "/", which fails validation, so
		// getProject returns null.
		IStatus status = workspace.validatePath('/' + projectName, IResource.PROJECT);
        
        if (status.isOK())
			return FlexProjectManager.getActionScriptOrFlexProject(
		    		projectName);
		else 
			return null;
	}
	
	/**
     * Returns the associated application as a file, or <code>null</code> if one is not set. 
     * 
     * @return The application file object.
     */
    public IFile getApplication() {
        IActionScriptProject project;
		String appName = getApplicationName();
		// An empty application path would make getFile resolve to the project folder itself, so it
		// is treated as unset.
		if (appName.length() > 0) {
	        if ((project = getProject()) != null)
	            return project.getProject().getFile(appName);
		}
            
		return null;
	}

    /**
     * Returns the name of the associated project project-relative application path, or 
     * an empty string if one is not set. 
     * 
     * @return The project-relative application path.
     */
    public String getApplicationName() {
		return getRawStringAttribute(ATTR_APP_PATH);
	}

    /**
     * Returns the raw launch configuration attribute value associated with the path specified,
     * or an empty string if one is not set.
     * 
     * @param attributePath The launch configuration attribute path.
     * @return The launch configuration attribute value.
     */
    protected String getRawStringAttribute(String attributePath) {
		// The preset empty value is what is returned if getAttribute throws.
		String retval = ""; //$NON-NLS-1$
		try {
			retval = fConfiguration.getAttribute(attributePath, ""); //$NON-NLS-1$
		} catch (CoreException e) {
	        // Read failures are logged and swallowed, so callers get an empty string rather than
	        // an exception.
	        GlobalLog.log(null, e);
		}
		return retval;
	}
	
    /**
     * Returns the launch URL for the specified launch mode.
     *  
     * @param launchMode The launch mode.
     * @param forDisplay Indicates if the URL is to be formatted for display.
     * @return The launch URL string.
     */
	public String getLaunchURL(LaunchMode launchMode, boolean forDisplay) {
		String retval;
		
		// Both branches pass false so display formatting is applied at most once, below.
		if (isUseDefaultLaunchURLs())
			retval = getDefaultLaunchURL(launchMode,false);
		else
			retval = getCustomLaunchURL(launchMode,false);

		if (forDisplay)
			retval = PathOrUri.getDisplayForm(retval);
		return retval;
	}

    /**
     * Returns the default launch URL for the specified launch mode.
     *  
     * @param launchMode The launch mode.
     * @param forDisplay Indicates if the URL is to be formatted for display.
     * @return The launch URL string.
     */
	public String getDefaultLaunchURL(LaunchMode launchMode, boolean forDisplay) {
		String retval = ""; //$NON-NLS-1$
		IFile app;
		IActionScriptProject project = getProject();
		if (project != null) {
			// getApplication calls getProject again, so the project lookup and validation run
			// twice here.
			if ((app = getApplication()) != null)
				retval = project.getDefaultLaunchURL(launchMode, app,null).toString();
		}
		
		if (forDisplay)
			retval = PathOrUri.getDisplayForm(retval);
		return retval;
	}

	/**
     * Returns the custom launch URL for the specified launch mode.
     *  
     * @param launchMode The launch mode.
     * @param forDisplay Indicates if the URL is to be formatted for display.
     * @return The launch URL string.
     */
	public String getCustomLaunchURL(LaunchMode launchMode, boolean forDisplay) {
		String retval = ""; //$NON-NLS-1$
		// A subclass may return null for a mode it has no key for; the result then stays empty.
		String attrPath = getAttributeKeyForLaunchMode(launchMode);
		if (attrPath != null) {
			try {
				retval = fConfiguration.getAttribute(attrPath, ""); //$NON-NLS-1$
			} catch (CoreException e) {
		        GlobalLog.log(null, e);
			}
		}
		
		if (forDisplay)
			retval = PathOrUri.getDisplayForm(retval);
		return retval;
	}
	
	/**
	 * Indicates whether the default launch URLs or the custom ones should be used.
	 * 
	 * @return <code>true</code> if default launch URLs will be used, <code>false</code> if custom URLs will be used.
	 */
	public boolean isUseDefaultLaunchURLs() {
		boolean retval;
		try {
			// Missing attribute defaults to true, so new configurations use the default URLs.
			retval = fConfiguration.getAttribute(ATTR_USE_DEFAULT_URLS, true);
		} catch (CoreException e) {
	        GlobalLog.log(null, e);
			// A read failure also falls back to default URLs, matching the unset case.
			retval = true;
		}
		return retval;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.IFlexLaunchConfiguration#getLaunchConfiguration()
	 */
	public ILaunchConfiguration getLaunchConfiguration() {
		return fConfiguration;
	}
	
	//--------------------------------------------------------------------------
	//
	//  Methods
	//
	//--------------------------------------------------------------------------

    /**
     * Returns a launch configuration attribute key given a launch mode.
     * All launch modes share the run URL attribute.
     * 
     * @param launchMode The launch mode.
     * @return The attribute key string.
     */
    protected String getAttributeKeyForLaunchMode(LaunchMode launchMode) {
		// Every mode maps to the same key, so setting the custom URL for one mode overwrites it
		// for all.
		return ATTR_RUN_URL;
	}	
}
