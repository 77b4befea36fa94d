/*
 * Writes launch settings into an Eclipse launch configuration working copy, storing each value as
 * a named string or boolean attribute. Every setter goes through getWorkingCopy, which casts the
 * configuration held by the superclass back to the working-copy type it was built from.
 * populateDefaultLaunchConfiguration chains the other setters to reset the project, application,
 * URL mode and both custom URLs from one project. When the project is null, it writes empty
 * strings instead.
 */
package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * An editable version of IFlexLaunchConfiguration.
 */
public class FlexLaunchConfigurationWorkingCopy extends FlexLaunchConfiguration implements IFlexLaunchConfigurationWorkingCopy {
	
	/**
	 * The cast in getWorkingCopy relies on the superclass returning this same object from
	 * getLaunchConfiguration.
	 */
	public FlexLaunchConfigurationWorkingCopy(ILaunchConfigurationWorkingCopy configuration) {
		super(configuration);
	}

	/*************************************************************************************
	 * Modifiers
	 *************************************************************************************/

	public void setProject(IActionScriptProject actionScriptProject) {
		// Only the project name is stored, not the project object. The project is dereferenced
		// directly, so unlike populateDefaultLaunchConfiguration this method does not accept null.
		setProjectName(actionScriptProject.getProjectSettings().getProjectName());
	}

	public void setProjectName(String projectName) {
		getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_PROJECT", projectName); //$NON-NLS-1$
	}

	public void setApplication(IFile application) {
		// A null application is stored as an empty string. Otherwise the path is relative to the
		// project, for example "src/Main.mxml" rather than a workspace or file-system path.
		String appPathRelativeToProject = application == null ? "" : application.getProjectRelativePath().toString();
		getWorkingCopy().setAttribute("com.adobe.flexbuilder.debug.ATTR_APPLICATION", appPathRelativeToProject); //$NON-NLS-1$
	}

	public void setCustomURL(LaunchMode launchMode, String url) {
		// The key comes from the inherited getAttributeKeyForLaunchMode. When that key is null for
		// a mode, the URL is silently not stored.
		String attributeKey = getAttributeKeyForLaunchMode(launchMode);
		if (attributeKey != null)
			getWorkingCopy().setAttribute(attributeKey, url);
	}

	public void setUseDefaultURLs(boolean useDefaults) {
		ILaunchConfigurationWorkingCopy workingCopy = getWorkingCopy();
		workingCopy.setAttribute("com.adobe.flexbuilder.debug.ATTR_USE_DEFAULT_URLS", useDefaults); //$NON-NLS-1$
	}

	/**
	 * Set all default values based on the specified project, reverting any local overrides.
	 */
	public void populateDefaultLaunchConfiguration(IActionScriptProject actionScriptProject)
	{
		// A null project clears the stored name to an empty string rather than leaving the old
		// value in place.
		setProjectName(actionScriptProject == null ? "" : actionScriptProject.getProjectSettings().getProjectName());

		// The same application is used for the stored application attribute and for both default
		// URL lookups, so all three stay consistent.
		IFile application = actionScriptProject == null ? null : actionScriptProject.getMainApplication();
		setApplication(application);
		
		// We always reset the ATTR_USE_DEFAULT_URLS to true.
		setUseDefaultURLs(true);

		// We always reset the custom URLs to the default URLs
		setCustomURL(LaunchMode.RUN, actionScriptProject == null ? "" : actionScriptProject.getDefaultLaunchURL(LaunchMode.RUN, application).toString());
		// Each custom URL is filled with the project's default URL for that mode and application.
		// If useDefaults is later switched off, the custom values therefore start out equal to the
		// defaults.
		setCustomURL(LaunchMode.DEBUG, actionScriptProject == null ? "" : actionScriptProject.getDefaultLaunchURL(LaunchMode.DEBUG, application).toString());
	}
	
	/*************************************************************************************
	 * Helper functions
	 *************************************************************************************/

	protected ILaunchConfigurationWorkingCopy getWorkingCopy() {
		// Succeeds only because the constructor accepts nothing but an
		// ILaunchConfigurationWorkingCopy.
		return (ILaunchConfigurationWorkingCopy) getLaunchConfiguration();
	}
}
