package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.OpenResourceAction;

/**
 * Opens closed projects selected in the package explorer. A project may be shown there as a
 * package explorer element; such elements adapt to the resource they stand for.
 */
public class FlexPackageExplorerOpenResourceAction extends OpenResourceAction
{
	public FlexPackageExplorerOpenResourceAction(Shell shell)
	{
		// This class adds no behavior; all of it is OpenResourceAction's, for the given shell.
		super(shell);
	}
}
