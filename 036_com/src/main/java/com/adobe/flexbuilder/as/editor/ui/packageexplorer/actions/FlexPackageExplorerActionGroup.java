/*
 * Builds the actions, menus and sub-groups of the Flex Package Explorer view on top of the shared
 * navigator action group. makeActions creates the standard workbench actions plus two Flex pieces:
 * a compare-with submenu and a references/declarations search group. The fill, update and dispose
 * overrides let the parent work first, then pass the call on to the search group. makeSubGroups
 * swaps in Flex versions of the presentation group, the workspace group and the property dialog
 * action. The fill, update and dispose methods dereference fields that only makeActions sets, so
 * it must run before them.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import com.adobe.flexbuilder.as.editor.ui.navigator.FlexActionGroup;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;
import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexPackageExplorerPropertyDialogAction;
import com.adobe.flexbuilder.standalone.actions.FlexBuilderNewWizardMenu;
import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexPackageExplorerWorkspaceActionGroup;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.AddBookmarkAction;
import org.eclipse.ui.actions.AddTaskAction;
import org.eclipse.ui.actions.ExportResourcesAction;
import org.eclipse.ui.actions.ImportResourcesAction;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.views.navigator.CollapseAllAction;
import org.eclipse.ui.views.navigator.ToggleLinkingAction;

public class FlexPackageExplorerActionGroup extends FlexActionGroup
{
	/**
	 * Submenu of projects to compare against; it is inserted after the Export item of the context
	 * menu and disposed together with this group.
	 */
	protected FlexPackageExplorerCompareWithMenu fCompareWithMenu;
	/**
	 * Contributes the find-references and find-declarations entries; every fill, update and
	 * dispose call of this group is passed on to it after the parent's handling.
	 */
	protected FlexPackageExplorerSearchActionGroup referencesAndDeclarationsActionGroup;

	public FlexPackageExplorerActionGroup(FlexPackageExplorer navigator)
	{
		super(navigator);
	}
	
	@Override
	protected void makeActions()
	{
		// The part site doubles as the shell provider for the bookmark, task and property dialog
		// actions.
		IShellProvider provider = navigator.getSite();
		
		newWizardMenu = new FlexBuilderNewWizardMenu(navigator.getSite().getWorkbenchWindow());
		
		addBookmarkAction = new  AddBookmarkAction(provider, true);
		
		addTaskAction = new AddTaskAction(provider);
		
		propertyDialogAction =
			new PropertyDialogAction(provider, navigator.getViewer());
		
		importAction =
			new ImportResourcesAction(navigator.getSite().getWorkbenchWindow());
		importAction.setDisabledImageDescriptor(
			getImageDescriptor("dtool16/import_wiz.gif")); //$NON-NLS-1$
		importAction.setImageDescriptor(
			getImageDescriptor("etool16/import_wiz.gif")); //$NON-NLS-1$
		
		exportAction =
			new ExportResourcesAction(navigator.getSite().getWorkbenchWindow());
		exportAction.setDisabledImageDescriptor(
			getImageDescriptor("dtool16/export_wiz.gif")); //$NON-NLS-1$
		exportAction.setImageDescriptor(
			getImageDescriptor("etool16/export_wiz.gif")); //$NON-NLS-1$
		
		collapseAllAction =
			new CollapseAllAction(
				navigator,
				Messages.getString("FlexPackageExplorerActionGroup.collapseAll.title")); //$NON-NLS-1$
		collapseAllAction.setToolTipText(
			Messages.getString("FlexPackageExplorerActionGroup.collapseAll.toolTip")); //$NON-NLS-1$
		collapseAllAction.setImageDescriptor(
			getImageDescriptor("elcl16/collapseall.gif")); //$NON-NLS-1$
		
		toggleLinkingAction =
			new ToggleLinkingAction(
				navigator,
				Messages.getString("FlexPackageExplorerActionGroup.link.title")); //$NON-NLS-1$
		toggleLinkingAction.setToolTipText(
			Messages.getString("FlexPackageExplorerActionGroup.link.toolTip")); //$NON-NLS-1$
		toggleLinkingAction.setImageDescriptor(
			getImageDescriptor("elcl16/synced.gif")); //$NON-NLS-1$
		
		fCompareWithMenu = new FlexPackageExplorerCompareWithMenu(navigator);
		
		referencesAndDeclarationsActionGroup = new FlexPackageExplorerSearchActionGroup(navigator);		
	}

	@Override
	public void fillContextMenu(IMenuManager menuManager)
	{
		super.fillContextMenu(menuManager);
		
		referencesAndDeclarationsActionGroup.fillContextMenu(menuManager);
		
		// The compare submenu goes right after the first item whose id is the Export constant,
		// which both fills have already added by now. If no such item exists, the submenu is left
		// out of the menu. The null check skips items without an id.
		IContributionItem[] items = menuManager.getItems();
		for (int i = 0; i < items.length; i++)
		{
			String id = items[i].getId();
			if (id != null && id.equals(IWorkbenchActionConstants.EXPORT))
			{
				// We found the export menu - lets insert the menu
				menuManager.insertAfter(IWorkbenchActionConstants.EXPORT, fCompareWithMenu);
				break;
			}
		}

	}
	
	@Override
	public void fillActionBars(IActionBars actionBars)
	{
		super.fillActionBars(actionBars);
		
		referencesAndDeclarationsActionGroup.fillActionBars(actionBars);

	}
	
	@Override
	public void updateActionBars()
	{
		super.updateActionBars();
		
		referencesAndDeclarationsActionGroup.updateActionBars();
	}
	
	@Override
	protected void makeSubGroups()
	{
		super.makeSubGroups();
		
		// TODO: Surely we can get the workbench and it will give us an IShellProvider?
		IShellProvider shellProvider = null;
		// The active workbench window serves as shell provider for the property dialog; if there
		// is no workbench, the provider stays null.
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null)
		{
			shellProvider = workbench.getActiveWorkbenchWindow();
		}
		
		// These assignments replace the groups that super.makeSubGroups just created. The cast
		// relies on navigator being the FlexPackageExplorer passed to the constructor.
		this.sortAndFilterGroup = new FlexPackageExplorerPresentationActionGroup((FlexPackageExplorer)navigator);
		this.workspaceGroup = new FlexPackageExplorerWorkspaceActionGroup(navigator);
		// propertyDialogAction is also assigned in makeActions, so whichever of the two methods
		// runs later decides which instance the group keeps.
		this.propertyDialogAction = new FlexPackageExplorerPropertyDialogAction(shellProvider, navigator.getViewer());
	}
	
	public void dispose()
	{
		super.dispose();
		
		// Both objects are created only in makeActions, so disposing them here assumes that method
		// has already run.
		fCompareWithMenu.dispose();
		
		referencesAndDeclarationsActionGroup.dispose();
	}
}
