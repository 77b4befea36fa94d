package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import org.eclipse.ui.views.navigator.GotoActionGroup;
import org.eclipse.ui.views.navigator.IResourceNavigator;

/**
 * Go To action group (go into, back, forward, up one level, go to resource) of the Flex package
 * explorer.
 */
public class FlexPackageExplorerGotoActionGroup extends GotoActionGroup
{
	public FlexPackageExplorerGotoActionGroup(IResourceNavigator navigator)
	{
		// All go-to actions come unchanged from GotoActionGroup, built for this navigator.
		super(navigator);
	}
}
