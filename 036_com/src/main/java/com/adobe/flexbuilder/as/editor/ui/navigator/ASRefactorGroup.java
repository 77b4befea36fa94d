/*
 * Refactor action group that overrides the base group's two factory methods so that move and
 * rename use the package-explorer actions built with the given shell and tree viewer.
 */
package com.adobe.flexbuilder.as.editor.ui.navigator;

import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexRefactorActionGroup;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceNavigatorMoveAction;
import org.eclipse.ui.views.navigator.ResourceNavigatorRenameAction;

public class ASRefactorGroup extends FlexRefactorActionGroup{
	public ASRefactorGroup(IResourceNavigator page)
	{
		super(page);
	}
	
	protected ResourceNavigatorMoveAction makeMoveAction(Shell shell,
			TreeViewer treeViewer)
	{
		return new FlexPackageExplorerMoveAction(shell, treeViewer);
	}
	
	protected ResourceNavigatorRenameAction makeRenameAction(Shell shell,
			TreeViewer treeViewer, boolean refactorOnly)
	{
		// refactorOnly passes through unchanged; in the rename action it decides whether a
		// selection with no refactorable definition falls back to a plain resource rename.
		return new FlexPackageExplorerRenameAction(shell, treeViewer, refactorOnly);
	}
}
