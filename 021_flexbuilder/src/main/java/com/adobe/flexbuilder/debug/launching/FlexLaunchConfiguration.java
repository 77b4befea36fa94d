package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathOrUri;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Implementation with direct access to the underlying Eclipse ILaunchConfiguration.
 */
public class FlexLaunchConfiguration implements IFlexLaunchConfiguration
{

	/**
	 * Name of project that will be launched.
	 */
	protected static final String ATTR_PROJECT_NAME = "com.adobe.flexbuilder.debug.ATTR_PROJECT"; //$NON-NLS-1$

	/**
	 * Name of MXML application within ATTR_PROJECT_NAME that will be launched.
	 */
	protected static final String ATTR_APP_PATH = "com.adobe.flexbuilder.debug.ATTR_APPLICATION"; //$NON-NLS-1$

	/**
	 * Whether to use default launch URLs or not.
	 */
	protected static final String ATTR_USE_DEFAULT_URLS = "com.adobe.flexbuilder.debug.ATTR_USE_DEFAULT_URLS"; //$NON-NLS-1$

	/**
	 * Launch URL for debugger launches that is used if ATTR_USE_DEFAULT_URLS is false.
	 */
	protected static final String ATTR_DEBUG_URL = "com.adobe.flexbuilder.debug.ATTR_DEBUG_URL"; //$NON-NLS-1$

	/**
	 * Launch URL for run launches that is used if ATTR_USE_DEFAULT_URLS is false.
	 */
	protected static final String ATTR_RUN_URL = "com.adobe.flexbuilder.debug.ATTR_RUN_URL"; //$NON-NLS-1$

	/**
	 * Underlying configuration.
	 */
	protected ILaunchConfiguration fConfiguration;

	public FlexLaunchConfiguration( ILaunchConfiguration configuration )
	{
		fConfiguration = configuration;
	}

	public String getProjectName()
	{
		return getRawStringAttribute( ATTR_PROJECT_NAME );
	}

	/*
	 * @see com.adobe.flexbuilder.debug.launching.IFlexLaunchConfiguration#getProject()
	 */
	public IActionScriptProject getProject()
	{
		String projectString = getProjectName();
		// The name is checked as a workspace project path first, so an empty or malformed name
		// gives null instead of throwing.
		if ( ResourcesPlugin.getWorkspace().validatePath( new StringBuffer().append( '/' ).append( projectString ).toString(),
			IResource.PROJECT ).isOK() )
		{
			return FlexProjectManager.getActionScriptOrFlexProject( projectString );
		}
		else
		{
			return null;
		}
	}

	/*
	 * @see com.adobe.flexbuilder.debug.launching.IFlexLaunchConfiguration#getApplication()
	 */
	public IFile getApplication()
	{
		String appString = getApplicationName();
		// The stored application path is resolved relative to the project; an empty path means no
		// application.
		if ( appString.length() > 0 )
		{
			IActionScriptProject project = getProject();
			if ( project != null )
			{
				return project.getProject().getFile( appString );
			}
		}
		return null;
	}

	public String getApplicationName()
	{
		return getRawStringAttribute( ATTR_APP_PATH );
	}

	/**
	 * Gets an attribute from the launch configuration
	 */
	protected String getRawStringAttribute( String attributeName )
	{
		// Unset or unreadable attributes come back as the empty string, never null, so callers can
		// call length() on them.
		String value = ""; //$NON-NLS-1$
		try
		{
			value = fConfiguration.getAttribute( attributeName, "" ); //$NON-NLS-1$
		}
		catch ( CoreException e )
		{
			FlexDebugPlugin.log( e );
		}
		return value;
	}

	/*
	 * @see com.adobe.flexbuilder.debug.launching.IFlexLaunchConfiguration#getLaunchURL(com.adobe.flexbuilder.project.LaunchMode, boolean)
	 */
	public String getLaunchURL( LaunchMode launchMode, boolean forDisplay )
	{
		String launchURL;
		if ( isUseDefaultLaunchURLs() )
		{
			// forDisplay is passed as false here and applied once below, so the display conversion
			// never runs twice.
			launchURL = getDefaultLaunchURL( launchMode, false );
		}
		else
		{
			launchURL = getCustomLaunchURL( launchMode, false );
		}

		if ( forDisplay )
		{
			launchURL = PathOrUri.getDisplayForm( launchURL );
		}

		return launchURL;
	}

	/**
	 * Gets the default launch URL for the specified launch mode.
	 * 
	 * @param launchMode
	 *            for either run or debug
	 * @param forDisplay
	 *            whether the value will be used for display
	 * @return The default launch URL or the empty string if there is no default.
	 */
	public String getDefaultLaunchURL( LaunchMode launchMode, boolean forDisplay )
	{
		String launchURL = ""; //$NON-NLS-1$
		IActionScriptProject actionScriptProject = getProject();
		if ( actionScriptProject != null )
		{
			IFile application = getApplication();
			if ( application != null )
			{
				// Stays empty when the project or the application cannot be resolved.
				launchURL = actionScriptProject.getDefaultLaunchURL( launchMode, application ).toString();
			}
		}

		if ( forDisplay )
		{
			launchURL = PathOrUri.getDisplayForm( launchURL );
		}

		return launchURL;
	}

	/**
	 * Gets the custom launch URL for the specified launch mode
	 * 
	 * @param launchMode
	 *            for either run or debug
	 * @param forDisplay
	 *            whether the value will be used for display
	 * @return The custom launch URL, or the empty string if there is none or the launchMode is not run or debug
	 */
	public String getCustomLaunchURL( LaunchMode launchMode, boolean forDisplay )
	{
		String launchURL = ""; //$NON-NLS-1$
		String attributeKey = getAttributeKeyForLaunchMode( launchMode );
		if ( attributeKey != null )
		{
			try
			{
				launchURL = fConfiguration.getAttribute( attributeKey, "" ); //$NON-NLS-1$
			}
			catch ( CoreException e )
			{
				FlexDebugPlugin.log( e );
			}
		}

		if ( forDisplay )
		{
			launchURL = PathOrUri.getDisplayForm( launchURL );
		}

		return launchURL;
	}

	/**
	 * Whether the default launch URLs are used; true if the attribute can't be read.
	 */
	public boolean isUseDefaultLaunchURLs()
	{
		try
		{
			// A missing attribute defaults to true, the same answer given when it cannot be read.
			return fConfiguration.getAttribute( ATTR_USE_DEFAULT_URLS, true );
		}
		catch ( CoreException e )
		{
			FlexDebugPlugin.log( e );
		}
		return true;
	}

	public ILaunchConfiguration getLaunchConfiguration()
	{
		return fConfiguration;
	}

	/**
	 * Gets the key for the attribute that is used to save the custom launch url for the specified launch mode.
	 * 
	 * @return key for the attribute or null if there is no saved custom url for the launch mode
	 */
	protected String getAttributeKeyForLaunchMode( LaunchMode launchMode )
	{
		if ( launchMode == LaunchMode.RUN )
		{
			return ATTR_RUN_URL;
		}
		else if ( launchMode == LaunchMode.DEBUG )
		{
			return ATTR_DEBUG_URL;
		}
		// Modes other than run and debug have no stored URL, so getCustomLaunchURL returns the
		// empty string for them.
		return null;
	}

}
