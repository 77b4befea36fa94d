package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.NewWizardMenu;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.MainActionGroup;

/**
 * The main action group of the Flex navigator views. Its "New" submenu comes from the
 * newWizardMenu field, which subclasses may set to their own menu.
 */
public class FlexMainActionGroup extends MainActionGroup
{
	/**
	 * This field is set in makeActions and may be replaced by subclasses. It may be null, which
	 * dispose checks.
	 */
	protected NewWizardMenu newWizardMenu;

	public FlexMainActionGroup(IResourceNavigator navigator)
	{
		super(navigator);
	}

	protected void makeActions()
	{
		// makeActions runs from the parent constructor, before this class's field initializers.
		// Giving newWizardMenu an initializer would reset the menu created here.
		super.makeActions();

		newWizardMenu = new NewWizardMenu(navigator.getSite().getWorkbenchWindow());
	}

	public void fillContextMenu(IMenuManager menu)
	{
		IStructuredSelection selection = (IStructuredSelection)getContext().getSelection();

		// Menu order is the order of the adds below, with the New submenu first.
		MenuManager newMenu = new MenuManager(Messages.getString("FlexMainActionGroup.new")); //$NON-NLS-1$
		menu.add(newMenu);
		newMenu.add(newWizardMenu);

		gotoGroup.fillContextMenu(menu);
		openGroup.fillContextMenu(menu);
		menu.add(new Separator());

		refactorGroup.fillContextMenu(menu);
		menu.add(new Separator());

		menu.add(importAction);
		menu.add(exportAction);
		// Import and export take the current selection so their enablement is right when the menu
		// shows.
		importAction.selectionChanged(selection);
		exportAction.selectionChanged(selection);
		menu.add(new Separator());

		workspaceGroup.fillContextMenu(menu);

		// Other contributions go between these two separators.
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS + "-end")); //$NON-NLS-1$

		// Properties is shown only for one selected element, and only when the action applies to
		// it.
		if (selection.size() == 1 && propertyDialogAction.isApplicableForSelection())
		{
			propertyDialogAction.selectionChanged(selection);
			menu.add(propertyDialogAction);
		}
	}

	public void dispose()
	{
		if (newWizardMenu != null)
			newWizardMenu.dispose();
		super.dispose();
	}
}
