/*
 * Shared state and selection guards for the service explorer actions. Each guard reads the first
 * element of the view's current tree selection, shows an information dialog when the action does
 * not apply, and returns false so the caller's run can stop; true means go ahead. Subclasses call
 * the guards at the start of run, before reading the selection themselves.
 */
package com.adobe.flexbuilder.dcrad.views.internal.actions;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.dcrad.views.IEntityNode;
import com.adobe.flexbuilder.dcrad.views.IOperationNode;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Base class for the actions used in ServiceExplorerView. Inherits from Action, and implements a simple constructor
 * that stores the view containing the tree the action operates on.
 *
 * Note that the actions which respond to buttons -- refresh types etc. -- use the ServiceExplorerView as an
 * intermediary, instead of calling the ServicesManager directly.
 *
 */
public class ServiceExplorerBaseAction extends Action {
    /**
     * Both references are set only by the view constructor; the guards read the viewer again
     * through fView rather than using fTreeViewer.
     */
    protected ServiceExplorerView fView;
    protected TreeViewer fTreeViewer;
    
    /**
     * Leaves fView and fTreeViewer null, so every guard would throw until they are set.
     */
    public ServiceExplorerBaseAction() {}

    public ServiceExplorerBaseAction( ServiceExplorerView view ) {
        fView = view;
        fTreeViewer = view.getTreeViewer();
    }
    
    protected boolean checkForHTTPService() {
    	IStructuredSelection selection = 
    		(IStructuredSelection) fView.getTreeViewer().getSelection();
		Object selectedElement = selection.getFirstElement();
		// The result is used without a null check, so this guard expects the selection to resolve
		// to a service, which checkServiceSelection verifies.
		IFlexService service = fView.getServiceForItem(selectedElement, true);
    	if ( service.getServiceType() == ServiceTypeEnum.HTTPMultiService ) {
            MessageDialog.openInformation( DCRADPlugin.getShell(),
             Messages.getString( "ServiceExplorerBaseAction.notSupported" ),  //$NON-NLS-1$
             Messages.getString( "ServiceExplorerBaseAction.notSupportedForHTTPService" )); //$NON-NLS-1$
            return false;    	
    	}
    	return true;    	
    }
    
    protected boolean checkForWebService() {
    	IStructuredSelection selection = 
    		(IStructuredSelection) fView.getTreeViewer().getSelection();
		Object selectedElement = selection.getFirstElement();
		boolean displayInfo = false;
		IFlexServiceOperation operation = null;
		IComplexType entity = null;
		// Operation node: blocked when its own service's server type equals exactly WebService.
		if (selectedElement instanceof IOperationNode) {
            IOperationNode operNode = (IOperationNode) selectedElement;
            operation = operNode.getFlexOperation();
            if (operation.getService().getServerType().equals("WebService"))
            	displayInfo = true;
        } else if (selectedElement instanceof IEntityNode) {
            IEntityNode entityNode = (IEntityNode) selectedElement;
            entity = entityNode.getEntity();
            // Entity node: blocked if any service returned for the entity has that server type;
            // the loop stops at the first match.
            IFlexService services[] = DCRADUtility.getServices(entity);
            for (IFlexService service : services)
            {
            	if (service.getServerType().equals("WebService"))
            	{
            		displayInfo = true;
            		break;
            	}         	
            }
		}

    	if ( displayInfo) {
    		MessageDialog.openInformation( DCRADPlugin.getShell(),
    						Messages.getString( "ServiceExplorerBaseAction.notSupported" ),  //$NON-NLS-1$
    						Messages.getString( "ServiceExplorerBaseAction.notForWebServices" )); //$NON-NLS-1$
    	}
    	// Returns true with no dialog for any other node type, or when no web service is involved.
    	return !displayInfo;    	
    }

    protected boolean checkServiceSelection() {
    	IStructuredSelection selection = 
    		(IStructuredSelection) fView.getTreeViewer().getSelection();
		Object selectedElement = selection.getFirstElement();
		// Fails only when the view maps the first selected element to no service; which node types
		// map to a service is decided by the view.
		IFlexService service = fView.getServiceForItem(selectedElement, true);
    	if ( service == null)
    	{
    		MessageDialog.openInformation( DCRADPlugin.getShell(),
    				Messages.getString( "ServiceExplorerBaseAction.selectService" ), //$NON-NLS-1$
    				Messages.getString( "ServiceExplorerBaseAction.noServicesSelected" ) );  //$NON-NLS-1$    		
    		return false;
    	}
    	return true;
    }
    
    protected boolean checkOperationSelection() {
    	IStructuredSelection selection = 
    		(IStructuredSelection) fView.getTreeViewer().getSelection();
		// Only the first element is checked, so a multi-selection passes if it starts with an
		// operation node; an empty selection gives null and fails.
		Object selectedElement = selection.getFirstElement();
		// an operation must be selected
    	if ( !(selectedElement instanceof IOperationNode))
    	{
    		MessageDialog.openInformation( DCRADPlugin.getShell(),
    				Messages.getString( "ServiceExplorerBaseAction.selectOperation" ), //$NON-NLS-1$
    				Messages.getString( "ServiceExplorerBaseAction.selectOperationMessage" ));  //$NON-NLS-1$    		
    		return false;
    	}
    	return true;
    }
}
