package com.adobe.flexbuilder.editors.derived.ui.navigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.OpenResourceAction;

/**
 * Opens closed projects selected in the package explorer, where a project may be shown as a
 * package explorer element instead of the project itself.
 */
public class FlexPackageExplorerOpenResourceAction extends OpenResourceAction
{
	public FlexPackageExplorerOpenResourceAction(Shell shell)
	{
		super(shell);
	}

	/**
	 * Package explorer elements are replaced by the resources they stand for before the selection
	 * is handed on.
	 */
	public void selectionChanged(IStructuredSelection selection)
	{
		List<Object> elements = new ArrayList<Object>();
		for (Iterator<?> it = selection.iterator(); it.hasNext();)
		{
			Object element = it.next();
			if (element instanceof IFlexPackageExplorerResource)
			{
				IResource resource = ((IFlexPackageExplorerResource)element).getResource();
				if (resource != null)
					element = resource;
			}
			elements.add(element);
		}
		super.selectionChanged(new StructuredSelection(elements));
	}
}
