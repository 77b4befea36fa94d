package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;
import com.adobe.flexbuilder.dcrad.formgeneration.ui.FormGeneratorExtensionManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * This action runs the detail form generator for the currently selected master component.
 *
 */
public class GenerateDetailsForm implements IWorkbenchWindowActionDelegate {

	public GenerateDetailsForm()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{

		// First make sure that the component source code is up to date, if not force a compile
		if(!CodeGenerationUtility.checkForSanity())
		{
			return;
		}

		// A null result means no selection or no master configuration, so the user gets the
		// precondition message instead.
		MasterComponentInfo mxmlItem = FormCodeGenerationUtility.getMasterComponent();
		if(mxmlItem != null)
		{
			FormGeneratorExtensionManager.getInstance().runDetailFormGenerator(mxmlItem);
		}
		else
		{
			// Uses the active workbench window's shell so the message opens over the current
			// window.
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageDialog.openInformation(shell,
					Messages.getString("GenerateDetailsForm.SelectComponent"), //$NON-NLS-1$

					Messages.getString("GenerateDetailsForm.PreCondition"));//$NON-NLS-1$
		}

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
