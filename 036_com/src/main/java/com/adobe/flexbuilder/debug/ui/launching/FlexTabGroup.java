/*
 * Gives every launch mode the same three tabs, the Flex main tab, source lookup and the common
 * tab, shown in this array order; the mode argument is not used.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class FlexTabGroup extends AbstractLaunchConfigurationTabGroup
{
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		ILaunchConfigurationTab[] tabs= { 
				new FlexMainTab(), 
                new SourceLookupTab(), 
                new CommonTab() 
				};
		setTabs(tabs);
	}	
}
