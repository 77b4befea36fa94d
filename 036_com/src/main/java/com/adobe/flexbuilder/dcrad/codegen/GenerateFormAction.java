/*
 * Starts form generation from two entry points: run as a workbench action delegate and execute as
 * a command handler. Both first require CodeGenerationUtility.checkForSanity to pass and stop
 * otherwise. run launches the generator with no preset input. execute opens the services view and
 * reads its selected operation and data type. It passes on the operation if one is selected,
 * otherwise the data type, and shows an information dialog when neither is selected.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.formgeneration.ui.FormGeneratorExtensionManager;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Runs the form generator, either directly or for the operation or data type selected in the services view.
 *
 */
public class GenerateFormAction extends AbstractHandler implements IWorkbenchWindowActionDelegate
{

	public GenerateFormAction()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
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

		FormGeneratorExtensionManager.getInstance().runFormGenerator();

	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		if(!CodeGenerationUtility.checkForSanity())
		{
			return null;
		}

		// Everything after this line that can throw sits inside the try below, so a failure in
		// showView, the cast or the generator is logged instead of reaching the command framework.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ServiceExplorerView view = null;

		try
		{
			IViewPart part = page.showView("com.adobe.flexbuilder.dcrad.views.DataServicesView");
			// Casting through Object compiles whatever the static type of part is; if the opened
			// view is not a ServiceExplorerView, a ClassCastException is thrown and handled by the
			// catch below.
			view = (ServiceExplorerView)(Object)part;

			if(view == null)
			{
				return null; // should not get called without access to the service view
			}

			IFlexServiceOperation op = view.getSelectedOperation();
			IComplexType dataType = view.getSelectedDataType();

			// When both an operation and a data type are selected, only the operation is used.
			if(op != null || dataType != null)
			{
				if(op != null)
				{
					FormGeneratorExtensionManager.getInstance().runFormGenerator(op);
				}
				else if (dataType != null)
				{
					FormGeneratorExtensionManager.getInstance().runFormGenerator(dataType);
				}

			}
			else
			{
				MessageDialog.openInformation(DCRADPlugin.getShell(),
						Messages.getString("GenerateFormAction.selectDataTypeOrOperation"), //$NON-NLS-1$
						Messages.getString("GenerateFormAction.selectDataTypeOrOperationMessage"));//$NON-NLS-1$
			}

		}
		catch(Exception e)
		{
			// Any exception from the try block ends up here, including ones thrown by the form
			// generator itself, and is only logged.
			DCRADPlugin.log("Couldn't access Services view ", e);//$NON-NLS-1$
		}

		// execute returns null on every path, whether generation ran, was skipped or failed.
		return null;
	}
}
