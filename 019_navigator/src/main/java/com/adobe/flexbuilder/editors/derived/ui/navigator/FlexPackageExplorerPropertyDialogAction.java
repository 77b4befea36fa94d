package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * The Properties action of the package explorer. Elements that are no resource of their own
 * (default package, SDK, libraries) open the project property page that edits them.
 */
public class FlexPackageExplorerPropertyDialogAction extends PropertyDialogAction
{
	private final IShellProvider fShellProvider;

	public FlexPackageExplorerPropertyDialogAction(IShellProvider shellProvider, ISelectionProvider selectionProvider)
	{
		super(shellProvider, selectionProvider);
		// The shell provider is kept here because run uses it to parent the element's property
		// dialog.
		fShellProvider = shellProvider;
	}

	public boolean isApplicableForSelection(IStructuredSelection selection)
	{
		// A resourceless element is accepted only when it is the single selection; everything else
		// is up to the parent.
		if (selection.size() == 1 && selection.getFirstElement() instanceof IFlexPackageExplorerResourcelessContent)
			return true;
		return super.isApplicableForSelection(selection);
	}

	public void run()
	{
		Object element = getStructuredSelection().getFirstElement();
		if (element instanceof IFlexPackageExplorerResourcelessContent)
		{
			PreferenceDialog dialog = ((IFlexPackageExplorerResourcelessContent)element).getPropertyDialog(fShellProvider);
			// A null dialog opens nothing, and the parent's run is not tried.
			if (dialog != null)
				dialog.open();
			return;
		}
		super.run();
	}
}
