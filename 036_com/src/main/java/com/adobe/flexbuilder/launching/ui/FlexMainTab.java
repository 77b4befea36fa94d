/*
 * Fills in the Flex-specific hooks of the abstract main tab. These hooks decide which inner launch
 * tab to build, which projects may be launched, the error and prompt texts, the tab icon and the
 * defaults for a new configuration. A project qualifies only if it passes every check in
 * isLaunchableProject.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.launching.FlexLaunchConfigurationWorkingCopy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Main tab page for launch configurations.
 */
public class FlexMainTab extends AbstractFlexMainTab
{
	@Override
	protected AbstractFlexLaunchTab createAbstractFlexLaunchTab()
	{
		return new FlexLaunchTab();
	}

	@Override
	public void createControl(Composite parent) 
	{
		// The parent must build the control first, because getControl() has to return it before
		// help can be attached.
		super.createControl(parent);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), 
		    "com.adobe.flexbuilder.help.LaunchConfigurationsWebDialog"); 
	}
	
	@Override
	protected boolean isLaunchableProject(IProject project)
	{
        // Each check returns false as soon as it fails. A closed or missing project is rejected
        // before any ActionScript lookup.
        if (!project.isAccessible())
            return false;
        
        // A null result means the project is neither an ActionScript nor a Flex project.
        IActionScriptProject asProject =
            FlexProjectManager.getActionScriptOrFlexProject(project);
        if (asProject == null)
            return false;
        
        if (!asProject.isLaunchable())
            return false;
        
        // A nature check that throws is logged, and the project is then treated as not launchable
        // rather than passing the exception on.
        try
        {            
        	// don't allow Apollo projects
            if (project.hasNature("com.adobe.flexbuilder.project.apollonature"))
                return false;
            
            return true;
        }
        catch (CoreException ce)
        {
            GlobalLog.log(null, ce);
            return false;
        }
	}

	@Override
	protected String getWrongProjectTypeErrorMessage()
	{
        return Messages.getString("FlexMainTab.Error_ProjectMustBeActionScriptOrFlex");
	}

	@Override
	protected String getChooseProjectMessage()
	{
		return Messages.getString("FlexMainTab.ChooseProjectDialogLabel");
	}

	public Image getImage()
	{
		// Uses the same id that FlexLaunchingImages registers its locator under.
		return FlexImageDatabase.get(FlexLaunchingImages.IMG_FLEX_MAIN_TAB_ID);
	}
	
	@Override
	/* for flash builder to set the defaults */
	protected void abstractSetDefaults(ILaunchConfigurationWorkingCopy configuration, IActionScriptProject asProject)
	{		
	    // Wraps the working copy so that defaults derived from the project are written straight
	    // into the configuration being edited.
	    new FlexLaunchConfigurationWorkingCopy(configuration).populateDefaultLaunchConfiguration(asProject);
	}
}
