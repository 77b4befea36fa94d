package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Writable view of a Flex launch configuration. The wrapped configuration must be an
 * ILaunchConfigurationWorkingCopy, because getWorkingCopy casts to it.
 */
public class FlexLaunchConfigurationWorkingCopy extends FlexLaunchConfiguration implements IFlexLaunchConfigurationWorkingCopy 
{
	//--------------------------------------------------------------------------
	//
	//  Class methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Constructs a new launch configuration.
	 * 
	 * @param configuration debug framework launch configuration
	 *         working copy object.
	 */
	public FlexLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration)
	{
		super(configuration);
	}
		
	//--------------------------------------------------------------------------
	//
	//  IFlexLaunchConfigurationWorkingCopy methods
	//
	//--------------------------------------------------------------------------

	/**
	 * Sets the associated action script project object.
	 * 
	 * @param project The action script project object.
	 */
    public void setProject(IActionScriptProject project) {
		// Throws NullPointerException on a null project; use populateDefaultLaunchConfiguration
		// for the no-project case.
		setProjectName(project.getProjectSettings().getProjectName());
	}
	
    /**
     * Sets the associated project project name.
     * 
     * @param projectName The project name.
     */
    public void setProjectName(String projectName) {
		getWorkingCopy().setAttribute(ATTR_PROJECT_NAME, projectName);
		// Mapped resources are derived from the project and application attributes, so every
		// setter of either refreshes them after writing.
		updateMappedResources();
	}
	
	/**
     * Sets the associated application file. 
     * 
     * @param application The application file object.
     */
    public void setApplication(IFile application) {
		String path;
		if (application != null)
			path = application.getProjectRelativePath().toString();
		else
			path = ""; //$NON-NLS-1$
			
		// Null clears the path to an empty string, which readers treat as unset.
		getWorkingCopy().setAttribute(ATTR_APP_PATH, path);
		updateMappedResources();
	}

	/**
     * Update the launch configuration mapped resources.
     */
    public void updateMappedResources() {
		ILaunchConfigurationWorkingCopy workingCopy = getWorkingCopy();
		// Holds at most the project and its application, hence capacity 2.
		List<IResource> list = new ArrayList<IResource>(2);
		IActionScriptProject project = getProject();
		IFile app;
		
		if (project != null) {
			list.add(project.getProject());
		}
		
		// The application is added even though the project check above may have failed;
		// getApplication itself returns null without a project.
		if ((app = getApplication()) != null)
			list.add(app);

		// An empty array is set when neither resolves, not null.
		workingCopy.setMappedResources(list.toArray(new IResource[list.size()]));
	}
	
    /**
     * Sets the associated custom launch URL for a specified launch mode.
     * 
     * @param launchMode The launch mode.
     * @param url The launch URL string.
     */
	public void setCustomURL(LaunchMode launchMode, String url) {
		String attrPath = getAttributeKeyForLaunchMode(launchMode);
		if (attrPath != null)		
			getWorkingCopy().setAttribute(attrPath, url);
	}

	/**
     * Indicates whether the launch configuration should use the default launch 
     * URLs or the custom ones.
     * 
     * @param value <code>true</code> to have the launch configuration use default 
     * launch URLs, or <code>false</code> to have it use the custom ones.
     */
    public void setUseDefaultURLs(boolean value) {
		ILaunchConfigurationWorkingCopy fdbCopy = getWorkingCopy();
		fdbCopy.setAttribute(ATTR_USE_DEFAULT_URLS, value);
	}
	
    /**
     * Populates a default launch configuration using a given action script project.
     * 
     * @param project The action script project object.
     */
    public void populateDefaultLaunchConfiguration(IActionScriptProject project)
	{
		// Project name must be written first: setApplication and the URL lookups below read it
		// back through getProject.
		setProjectName(project == null ? "" : project.getProjectSettings().getProjectName());	 //$NON-NLS-1$

		IFile app = project == null ? null : project.getMainApplication();

		setApplication(app);
		setUseDefaultURLs(true);

		for (LaunchMode launchMode : LaunchMode.ALL_MODES)
		{
			// With the shared run URL key, each iteration overwrites the previous one, leaving the
			// last mode's default URL stored.
			setCustomURL(launchMode, project == null ? "" :  //$NON-NLS-1$
				project.getDefaultLaunchURL(launchMode, app,null).toString());
		}
	}
	
	//--------------------------------------------------------------------------
	//
	//  Methods
	//
	//--------------------------------------------------------------------------

	/**
	 * @return launch configuration working copy.
	 */
	public ILaunchConfigurationWorkingCopy getWorkingCopy() {
		// ClassCastException if this was built from a plain configuration rather than a working
		// copy.
		return (ILaunchConfigurationWorkingCopy) getLaunchConfiguration();
	}
}
