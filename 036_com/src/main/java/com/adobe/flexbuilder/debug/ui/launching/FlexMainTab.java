/*
 * Main launch tab for ActionScript and Flex projects: it plugs FlexLaunchTab in as the launch
 * section, filters which projects may be chosen, and fills new configurations with project
 * defaults. The error and prompt strings come from the message bundle and the tab image from the
 * image database.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;

/**
 * Common launch configuration tab to handle both run and debug launches.
 */

public class FlexMainTab extends AbstractFlexMainTab
{
	@Override
	protected AbstractFlexLaunchTab createAbstractFlexLaunchTab()
	{
		return new FlexLaunchTab();
	}

	/**
	 *  Returns true if this project can be launched, false otherwise.
	 */
	@Override
	protected boolean isLaunchableProject(IProject project)
	{
		// A project qualifies only if it is accessible, maps to an ActionScript or Flex project,
		// reports itself launchable, and lacks APOLLO_NATURE_ID. Each check returns early, so the
		// nature lookup only runs for projects that pass the first three.
		if (!project.isAccessible())
		{
			return false;
		}
		
		IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(project);
		
		if (flexProject == null)
		{
			return false;
		}
		
		if (!flexProject.isLaunchable())
		{
			return false;
		}

		try
		{
			if (project.hasNature(APOLLO_NATURE_ID) == false)
			{
				return true;
			}
		}
		catch (CoreException e)
		{
			// If the nature cannot be read, the error is logged and the project is treated as not
			// launchable.
			FlexDebugUIPlugin.log(e);
		}
		return false;
	}

	@Override
	protected String getWrongProjectTypeErrorMessage()
	{
		return Messages.getString("FlexMainTab.Error_ProjectMustBeActionScriptOrFlex"); //$NON-NLS-1$
	}

	@Override
	protected String getChooseProjectMessage()
	{
		return Messages.getString("FlexMainTab.ChooseProjectDialogLabel"); //$NON-NLS-1$
	}

	public Image getImage()
	{
		return FlexImageDatabase.get("cview16/flexbuilder16.png"); //$NON-NLS-1$
	}

	@Override
	protected void abstractSetDefaults(ILaunchConfigurationWorkingCopy config, IActionScriptProject inProject)
	{
		FlexLaunchConfigurationWorkingCopy wc = new FlexLaunchConfigurationWorkingCopy(config);
		// Defaults come entirely from populateDefaultLaunchConfiguration for the given project.
		wc.populateDefaultLaunchConfiguration(inProject);
	}

	/**
	 * The Apollo nature id - projects with this nature are not launchable from this tab
	 */
	private final static String APOLLO_NATURE_ID = "com.adobe.flexbuilder.apollo.apollonature";	//$NON-NLS-1$
}
