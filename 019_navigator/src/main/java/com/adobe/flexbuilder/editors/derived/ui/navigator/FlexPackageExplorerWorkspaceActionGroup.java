package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.WorkspaceActionGroup;

/**
 * The workspace actions (build, open/close project, refresh) of the package explorer.
 */
public class FlexPackageExplorerWorkspaceActionGroup extends WorkspaceActionGroup
{
	public FlexPackageExplorerWorkspaceActionGroup(IResourceNavigator navigator)
	{
		// This class adds no behavior to WorkspaceActionGroup.
		super(navigator);
	}
}
