/*
 * Builds the tab set for the AIR launch dialog, in display order: the AIR main tab, source lookup
 * and the common tab, the same three for every mode.
 */
package com.adobe.flexbuilder.launching.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class ApolloTabGroup extends AbstractLaunchConfigurationTabGroup
{
	public ApolloTabGroup()
	{
	}

	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		setTabs(new ILaunchConfigurationTab[] { new ApolloMainTab(), new SourceLookupTab(), new CommonTab()});
	}
}
