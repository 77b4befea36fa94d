/*
 * Configures the component selected in the design model against a data service, reachable both as
 * a workbench action and as a command handler. Both entry points end in bindToData. The action
 * passes no service or operation. The command reads the selection in the services view, preferring
 * an operation and taking its service from it. bindToData hands the selected component instance to
 * CodeGenerationUtility.configureComponent, and shows an error dialog when no component instance
 * is selected or configuration reports failure.
 */
package com.adobe.flexbuilder.dcrad.codegen.actions;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class BindToDataAction extends AbstractHandler implements IWorkbenchWindowActionDelegate 
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) 
	{
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// The action path has no services-view context, so configureComponent gets neither a
		// service nor an operation.
		bindToData(null, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		
	}

    // IHandler
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
            // These start as null so that a failure to reach the view still falls through to
            // bindToData with nulls.
            IFlexService service = null;
            IFlexServiceOperation operation = null;
        try{
                IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                // findView returns null when the view is not open; the resulting
                // NullPointerException, or a ClassCastException from the cast, is caught below.
                IViewPart viewPart = activePage.findView("com.adobe.flexbuilder.dcrad.views.DataServicesView");
                ServiceExplorerView serviceExplorerView = (ServiceExplorerView)viewPart;
                operation = serviceExplorerView.getSelectedOperation();
                if ( operation == null ) {
                        service = serviceExplorerView.getSelectedService();
                                
                } else {
                        // When an operation is selected, its own service is used, so the service
                        // and operation passed on always belong together.
                        service = operation.getService();
                }
        }catch(Exception ex){
                // The failure is only logged; bindToData still runs with whatever was read before
                // the exception.
                DCRADPlugin.log("Couldn't access Services view ", ex);
        }
        bindToData(service, operation);
        return null;
    }
    
    private void bindToData(IFlexService service, IFlexServiceOperation operation)
    {
        // If the sanity check fails, this returns without showing anything.
        if (!CodeGenerationUtility.checkForSanity())
            return;
        
        DesignModelSelection selection = CodeGenerationUtility.getModel().getSelectionProvider().getSelection();
        
        // The most recently selected item is preferred; the first element is the fallback when
        // there is no last item.
        IDesignItem node = selection.getLastSelectedItem();
        if ( node == null ) {
            node = selection.getFirstElement();
        }
        
        // Starts as true, so a null node or one that is not a component instance falls through to
        // the error dialog.
        boolean error = true;
        
        if (node instanceof IComponentInstance)
        {
            IComponentInstance instance = (IComponentInstance)node;
            
            // configureComponent returning true means success; false turns into the error below.
            error = !CodeGenerationUtility.configureComponent(instance, service, operation, null);
        }
        
        if (error)
        {
        	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            // One message covers both an unsupported selection and a failed configuration.
            MessageDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), Messages.getString("CodeGeneration.componentNotSupported")); //$NON-NLS-1$ //$NON-NLS-2$
        }        
    } 
}
