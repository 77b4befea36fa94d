/*
 * Supplies the launch dialog with a main tab, a source lookup tab and a common tab, in that order.
 */
package com.adobe.flexbuilder.launching.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * A Flex Tab group consists of the Main, Source, and Common tabs.
 */
public class FlexTabGroup extends AbstractLaunchConfigurationTabGroup
{
    public void createTabs(ILaunchConfigurationDialog dialog, 
						   String mode)
	{
        // The array order sets the order of the tabs in the dialog, so FlexMainTab is shown first.
        setTabs(new ILaunchConfigurationTab[] 
        {
			new FlexMainTab(), 
			new SourceLookupTab(),
			new CommonTab()
        });
	}
}
