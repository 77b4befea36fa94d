/*
 * Gives the multi-platform launch configuration dialog its tabs in a fixed order: the main
 * multi-platform tab first, then source lookup, then the common launch settings.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class MultiPlatformTabGroup extends AbstractLaunchConfigurationTabGroup
{
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) 
    {
        ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[3]; 
        tabs[0] = new MultiPlatformMainTab();
		tabs[1] = new SourceLookupTab();
        tabs[2] = new CommonTab();
        setTabs(tabs);
    }
}
