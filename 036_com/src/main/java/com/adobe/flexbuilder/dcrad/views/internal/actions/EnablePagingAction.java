/*
 * Opens the paging wizard for the selected operation after a series of gates. An operation must be
 * selected, DataManagementUtility must not report one of three validation errors, and a complex
 * return type must not be managed from a different service. Each failed gate shows an error dialog
 * and stops. On OK the operation's service is updated, with the tree state saved just before the
 * wizard opens.
 */
package com.adobe.flexbuilder.dcrad.views.internal.actions;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility.ValidationErrors;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.ui.wizard.EnablePagingWizard;
import com.adobe.flexbuilder.dcrad.views.IOperationNode;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EnablePagingAction extends ServiceExplorerBaseAction {
    public EnablePagingAction( ServiceExplorerView view ) {
        super( view );
    }

	/**
	 * Enable Paging on the selected operation node.
	 * <ul>
	 * <li>Display the enable paging wizard </li>
	 * </ul>
	 */
    public void run() {
    	if ( !checkOperationSelection() )
    		return;
    	
        ServicesManager fServiceManager = ServicesManager.getInstance();
        IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection(); 
        Object selectedElement = selection.getFirstElement();
        IFlexServiceOperation op;

        // checkOperationSelection has already required the first element to be an operation node
        // before this cast.
        assert( selectedElement instanceof IOperationNode );
        IOperationNode operationNode = (IOperationNode) selectedElement;
        op = operationNode.getFlexOperation();
        
        Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        
        // Only these three error values stop the action; any other returned value falls through to
        // the managing-service check.
        ValidationErrors err = DataManagementUtility.canPagingBeEnabled(op);
        if (err == ValidationErrors.RETURN_TYPE_ERROR )
        {       
        	MessageDialog.openError(displayShell,
        			Messages.getString("ServiceExplorerView.paging_cannot_be_enabled"), //$NON-NLS-1$
        			Messages.getString("ServiceExplorerView.paging_cannot_be_enabled_collection")); //$NON-NLS-1$
        	return;
        }
        else if ( err == ValidationErrors.REQUIRED_ARGS_MISSING)
        {
        	MessageDialog.openError(displayShell,
        			Messages.getString("ServiceExplorerView.paging_cannot_be_enabled"), //$NON-NLS-1$
        			Messages.getString("ServiceExplorerView.paging_requires_two_args")); //$NON-NLS-1$
        	return;
        } 
        else if (err == ValidationErrors.ARGS_TYPE_ERROR)
        {
          	MessageDialog.openError(displayShell,
        			Messages.getString("ServiceExplorerView.paging_cannot_be_enabled"), //$NON-NLS-1$
        			Messages.getString("ServiceExplorerView.paging_cannot_be_enabled_type_mismatch")); //$NON-NLS-1$
        	return;
        }
        
        IFlexService currentService = op.getService();
        // The managing-service check applies only when the return type is complex; otherwise it is
        // skipped.
        if (op.getReturnType() instanceof IComplexType)
        {
        	boolean b = checkPagingServiceMismatch(op.getReturnType().getName(), currentService.getName(),  ((IComplexType)op.getReturnType()).getManagingService());
        	if (!b)
        		return;
        }
        
		try {
			fView.saveTreeviewState(fServiceManager.getActiveProject());
			// Only when the wizard returns Window.OK is the operation's service updated; any
			// exception from saving, the wizard or the update is logged.
			int continu = EnablePagingWizard.show(op);
			if (continu == Window.OK)
		    	fServiceManager.updateService(op.getService());
		} catch (Exception e) {
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
}
  /**
   * Returns true when no managing service is set or it equals serviceName, which run treats as
   * permission to continue; unlike the private check in the data management action, this one is
   * protected.
   */
  protected boolean checkPagingServiceMismatch(String entityName, String serviceName, String managingServiceName)
  {  
  	//	<name> cannot be managed from <service> because it is managed from <managing service>
  	if ((managingServiceName == null) || serviceName.equals(managingServiceName) )
  		return true;
  	else
  	{			
         // Example: return type Item managed from InventoryService, with the operation in
         // SearchService, shows this dialog and returns false; the message gets only the entity
         // and managing service names.
         Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
         MessageDialog.openError(displayShell,
         		Messages.getString("ServiceExplorerView.paging_cannot_be_enabled"), //$NON-NLS-1$
         		Messages.getString("ServiceExplorerView.paging_cannot_be_enabled_service_problem", entityName, managingServiceName ) ); //$NON-NLS-1$
     
         return false;
  	}
  	
  }
}
