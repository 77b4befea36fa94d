package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.MoveResourceAction;
import org.eclipse.ui.actions.RenameResourceAction;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.RefactorActionGroup;
import org.eclipse.ui.views.navigator.ResourceNavigatorMoveAction;
import org.eclipse.ui.views.navigator.ResourceNavigatorRenameAction;

/**
 * The refactor actions (copy, paste, delete, move, rename) of the Flex navigator views. The move
 * and rename actions come from makeMoveAction and makeRenameAction, so subclasses can put their own
 * in place of the plain resource ones.
 */
public class FlexRefactorActionGroup extends RefactorActionGroup
{
	protected ResourceNavigatorMoveAction moveAction;

	protected ResourceNavigatorRenameAction renameAction;

	public FlexRefactorActionGroup(IResourceNavigator navigator)
	{
		super(navigator);
	}

	protected void makeActions()
	{
		// Like the parent's, this runs from the parent constructor. moveAction and renameAction
		// must keep no field initializers, or the actions made here would be reset.
		super.makeActions();

		Shell shell = navigator.getSite().getShell();
		TreeViewer treeViewer = navigator.getViewer();
		moveAction = makeMoveAction(shell, treeViewer);
		// Here refactorOnly is false, so the plain resource rename is wanted.
		renameAction = makeRenameAction(shell, treeViewer, false);
	}

	/**
	 * @return the move action of this group
	 */
	protected ResourceNavigatorMoveAction makeMoveAction(Shell shell, TreeViewer treeViewer)
	{
		return new ResourceNavigatorMoveAction(shell, treeViewer);
	}

	/**
	 * @return the rename action of this group
	 */
	protected ResourceNavigatorRenameAction makeRenameAction(Shell shell, TreeViewer treeViewer, boolean refactorOnly)
	{
		// refactorOnly is not used here; overriding methods may use it.
		return new ResourceNavigatorRenameAction(shell, treeViewer);
	}

	public void fillContextMenu(IMenuManager menu)
	{
		super.fillContextMenu(menu);

		// The parent's own move and rename entries are replaced by this group's actions.
		replace(menu, MoveResourceAction.ID, moveAction);
		replace(menu, RenameResourceAction.ID, renameAction);
	}

	private static void replace(IMenuManager menu, String id, org.eclipse.jface.action.IAction action)
	{
		IContributionItem item = menu.find(id);
		// If the parent has no such entry or no action was made, the menu is left as it is.
		if (item == null || action == null)
			return;
		// The insert comes before the remove because insertAfter finds its place by the id of the
		// entry still in the menu.
		menu.insertAfter(id, action);
		menu.remove(item);
	}

	public void fillActionBars(IActionBars actionBars)
	{
		super.fillActionBars(actionBars);

		// These global handlers send the workbench Move and Rename commands to this group's
		// actions.
		actionBars.setGlobalActionHandler(ActionFactory.MOVE.getId(), moveAction);
		actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), renameAction);
	}

	public void handleKeyPressed(KeyEvent event)
	{
		// Only F2 with no modifiers is handled. It is consumed even when rename is disabled, so
		// the parent never sees it.
		if (event.keyCode == SWT.F2 && event.stateMask == 0)
		{
			if (renameAction.isEnabled())
				renameAction.run();
			// Swallow the event.
			event.doit = false;
			return;
		}
		super.handleKeyPressed(event);
	}

	public void updateActionBars()
	{
		super.updateActionBars();

		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();
		// This keeps the enablement of the move and rename actions in step with the selection.
		moveAction.selectionChanged(selection);
		renameAction.selectionChanged(selection);
	}
}
