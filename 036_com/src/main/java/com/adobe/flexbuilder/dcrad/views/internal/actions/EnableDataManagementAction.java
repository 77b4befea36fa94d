/*
 * Starts the data management wizard for an entity type found from the first selected tree node.
 * For an operation node, run takes the entity from the operation's return type, then its input
 * types, then its service's types. It then checks through checkManagingServiceMismatch that the
 * entity is not managed from another service. For an entity node, it resolves the managing service
 * and opens the wizard directly. In both paths the tree state is saved first, and a service is
 * updated only when the wizard ends with OK.
 */
package com.adobe.flexbuilder.dcrad.views.internal.actions;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.ui.wizard.EnableDataManagementWizard;
import com.adobe.flexbuilder.dcrad.views.IEntityNode;
import com.adobe.flexbuilder.dcrad.views.IOperationNode;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EnableDataManagementAction extends ServiceExplorerBaseAction {
    public EnableDataManagementAction( ServiceExplorerView view ) {
        super( view );
    }

    /**
	 * Enable data management for a managed data type of the selected operation node or the selected entity node.
	 */
	public void run() {
		
		ServicesManager fServiceManager = ServicesManager
				.getInstance();
		IStructuredSelection selection = (IStructuredSelection) fTreeViewer
				.getSelection();
		Object selectedElement = selection.getFirstElement();
		// Checked only when assertions are on; any other node type reaches the final else and gets
		// an error dialog.
		assert (selectedElement instanceof IOperationNode || selectedElement instanceof IEntityNode);
		IComplexType entityToBeManaged;
		IFlexServiceOperation op;

		if (selectedElement instanceof IOperationNode) {
			IOperationNode operationNode = (IOperationNode) selectedElement;
			op = operationNode.getFlexOperation();
			IDataType returnType = op.getReturnType();
			// A complex return type wins outright; the input types are searched only when the
			// return type is not complex.
			if (returnType != null && returnType instanceof IComplexType)
				entityToBeManaged = (IComplexType) returnType;
			else
			{
				entityToBeManaged = null;
				Map<OperationTypeInfo, IDataType> inputMap = op.getInputTypes();
				if (inputMap != null) {
					// Takes the first complex input in the map's iteration order, so with several
					// complex inputs the choice follows that order.
					for (IDataType input : inputMap.values()) {
						if (input instanceof IComplexType) {
							entityToBeManaged = (IComplexType)input;
							break;
						}
					}
				}
				if (entityToBeManaged == null)
				{
					// Last resort: the service's types are used only when exactly one exists; a
					// null or empty collection, or two or more types, ends the action with an
					// information dialog.
					Collection<IComplexType> entities = op.getService().getTypes();
					if (entities ==  null || entities.size() == 0) {
						MessageDialog.openInformation(DCRADPlugin.getShell(), Messages.getString("ServiceExplorerView.CreateDataType"), //$NON-NLS-1$
								Messages.getString("ServiceExplorerView.NoDataTypeAvailable")); //$NON-NLS-1$
						return;
					} else if ( entities.size() != 1) {
						MessageDialog.openInformation(DCRADPlugin.getShell(), Messages.getString("ServiceExplorerView.ChooseDataType"), //$NON-NLS-1$
								Messages.getString("ServiceExplorerView.NoDataTypeSelected")); //$NON-NLS-1$
						return;
					}
					else
						entityToBeManaged = entities.iterator().next();
				}
			}
			try {
				if ( entityToBeManaged != null )
				{
					// Saved before the mismatch check, so it happens even when the conflict dialog
					// shows and the wizard never opens.
					fView.saveTreeviewState(fServiceManager.getActiveProject());
					String managingServiceName = entityToBeManaged.getManagingService();			
					IFlexService managingService = null;
					if ( managingServiceName != null)
						managingService = fServiceManager.getService(managingServiceName);	
								
					IFlexService currentService = fView.getServiceForItem(selectedElement, true);
					boolean mismatch = checkManagingServiceMismatch(entityToBeManaged.getName(), currentService.getName(), managingServiceName);
					// Without braces this guards only the nested wizard call. The wizard gets the
					// entity's managing service when its name resolves, else the selected item's
					// service, but on OK the update always targets the operation's own service.
					if (mismatch)
					
						if (EnableDataManagementWizard.show(managingService == null ? currentService : managingService, (IComplexEntityType)entityToBeManaged) == Window.OK)
					    	fServiceManager.updateService(op.getService());
					
				}
			} catch (Exception e) {
				// Any exception, including a failed cast to IComplexEntityType, is logged rather
				// than shown to the user.
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			}
		} else if (selectedElement instanceof IEntityNode) {
			try {
				// The entity comes straight from the node, so no search and no mismatch check is
				// done on this path.
				entityToBeManaged = ((IEntityNode) selectedElement).getEntity();
				fView.saveTreeviewState(fServiceManager.getActiveProject());
				IFlexService managingService;
				String managingServiceName = ((IComplexEntityType)entityToBeManaged)
				.getManagingService();
				if (managingServiceName != null)
				{	
					managingService = fServiceManager.getService(managingServiceName);
				}
				else
				{
					
					// With no managing service name, the service comes from the view, first asked
					// with true and then with false if that gives null.
					managingService = fView.getServiceForItem(selectedElement, true);
					if (managingService == null)
						managingService = fView.getServiceForItem(selectedElement, false);
				}
				// The service passed to the wizard is also the one updated on OK.
				if ( EnableDataManagementWizard.show(managingService,
							(IComplexEntityType) entityToBeManaged) == Window.OK)
					fServiceManager.updateService(managingService);				
	
		} catch (Exception e) {
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
	}
		else
		{
            // Reached by any first element that is neither an operation node nor an entity node,
            // including the null of an empty selection.
            Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
            MessageDialog.openError(displayShell,
            		Messages.getString("ServiceExplorerView.dm_cannot_be_enabled"), //$NON-NLS-1$
            		Messages.getString("ServiceExplorerView.dm_cannot_be_enabled_collection_entity")); //$NON-NLS-1$	
			
		}
	}
	
	/**
	 * Returns false if the managing service name for the entity to be managed is set, and is not the same as the service associated with the selected item.
	 * Returns true if the managing service name for the select entity is not set, or is set and is the same as the selected item's service
	 */
	private boolean checkManagingServiceMismatch(String entityName, String serviceName, String managingServiceName)
	{  
		//	<name> cannot be managed from <service> because it is already managed from <managing service>
		if ((managingServiceName == null) || serviceName.equals(managingServiceName) )
			return true;
		else
		{			
            // Example: entity Order managed from OrderService but selected under CustomerService
            // reaches here; the message gets the entity, managing and selected service names, and
            // false is returned.
            Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
            MessageDialog.openError(displayShell,
            		Messages.getString("ServiceExplorerView.dm_cannot_be_enabled"), //$NON-NLS-1$
            		Messages.getString("ServiceExplorerView.managing_service_mismatch", entityName, managingServiceName, serviceName )); //$NON-NLS-1$
		
            return false;
		}
		
	}
}
