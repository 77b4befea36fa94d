/*
 * Specializes the Flex main launch tab for multi-platform projects. It embeds
 * MultiPlatformLaunchTab as the launch section, limits the project chooser to accessible
 * multi-platform projects, and supplies defaults, messages, an icon and a help context. The base
 * class calls these hooks, and none of them keeps state of its own.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui;

import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchingImages;
import com.adobe.flexbuilder.launching.ui.AbstractFlexLaunchTab;
import com.adobe.flexbuilder.launching.ui.AbstractFlexMainTab;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBasedProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * The Launch tab renders a project selector as well as the appropriate tab for
 * launching that project. In the case of multi-platform projects, this tab
 * renders the generic launch tab defined in this plug-in.
 *
 * @see com.adobe.flashbuilder.launching.multiplatform.ui.MultiPlatformLaunchTab
 */

public class MultiPlatformMainTab extends AbstractFlexMainTab
{
    @Override
	protected void abstractSetDefaults( ILaunchConfigurationWorkingCopy config, IActionScriptProject project )
    {
        // Defaults come from the multi-platform configuration wrapper, which fills the working
        // copy from the given project.
        new MultiPlatformLaunchConfigurationWorkingCopy(config).populateDefaultLaunchConfiguration(project);
    }

    @Override
	public void createControl( Composite parent )
    {
        super.createControl(parent);
        // Once the base class has built its controls, the parent is laid out again and the help
        // context is attached to the tab's control.
        parent.layout();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.adobe.flexbuilder.help.LaunchConfigurationsMobileDialog");
    }

    @Override
	protected AbstractFlexLaunchTab createAbstractFlexLaunchTab()
    {
        // Each call creates a new launch tab.
        return new MultiPlatformLaunchTab();
    }

    @Override
	protected String getChooseProjectMessage()
    {
        return Messages.getString("MultiPlatformMainTab.chooseProject");
    }

    @Override
	public Image getImage()
    {
        return MultiPlatformLaunchingImages.getDefault().getImage("mobile_tile.png");
    }

    @Override
	protected String getWrongProjectTypeErrorMessage()
    {
        return Messages.getString("MultiPlatformMainTab.projectIsWrongType");
    }

    @Override
	protected boolean isLaunchableProject(IProject project)
        throws CoreException
    {
        // Closed or missing projects are rejected before the project manager is asked; any result
        // that is not a multi-platform project, null included, fails the instanceof test.
        if( project.isAccessible() ) {
	        Object flexProject = FlexProjectManager.getActionScriptOrFlexProject(project);
	        if(flexProject instanceof IMultiPlatformBasedProject)
	            return true;
        }
        return false;
    }
}
