/*
 * Shows the service wizard's properties page for the service behind the selected tree node. When
 * the wizard reports true, run saves the tree state and updates that service through
 * ServicesManager. The wizard input is built fresh on each run from the active project's settings,
 * the manager's services, the active project's types, the services folder and the help IDs.
 */
package com.adobe.flexbuilder.dcrad.views.internal.actions;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.dcrad.views.IFlexServiceNode;
import com.adobe.flexbuilder.dcrad.views.IOperationNode;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class ShowPropertiesAction extends ServiceExplorerBaseAction {
    public ShowPropertiesAction( ServiceExplorerView view ) {
        super( view );
    }
    
    /**
     * Set/modify properties of the Service focused in the service explorer view
     */
    public void run() {
    	if ( !checkServiceSelection() )
    		return;
    	
    	TreeViewer treeViewer = fView.getTreeViewer();
        ServicesManager fServiceManager = ServicesManager.getInstance();
        IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection(); 
        Object selectedElement = selection.getFirstElement();
        
        IFlexService service = null;
        // Only operation nodes and service nodes yield a service; any other node that passed
        // checkServiceSelection leaves service null, and the action then does nothing.
        if ( selectedElement instanceof IOperationNode ) {
            service = ((IOperationNode) selectedElement).getFlexOperation().getService();
        } else if ( selectedElement instanceof IFlexServiceNode ) {
            service = ((IFlexServiceNode) selectedElement).getService();
        }
        
        if ( service != null && ServiceWizard.showPropertiesOf( getServiceWizardInputParams(), service ) ) {
            try {
				// Tree state is saved before updateService, the same order the other actions here
				// use; a PersistenceException is logged, not shown.
				fView.saveTreeviewState(fServiceManager.getActiveProject());
                ServicesManager.getInstance().updateService( service );
            } catch( PersistenceException e ) {
                DCRADPlugin.log(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Generate a ServiceWizardInputParams object, which is used to pass information required by the service wizard
     * class. Use the service manager to retrieve the information.
     */
    private ServiceWizardInputParams getServiceWizardInputParams() {
        ServicesManager mgr = ServicesManager.getInstance();
        // Types come from the active project only, while the services list is whatever getServices
        // returns.
        return new ServiceWizardInputParams( 
                DCRADUtility.getActiveProjectSettings(), 
                mgr.getServices(), 
                mgr.getAllTypes( mgr.getActiveProject() ),
                DCRADUtility.getServicesFolder( mgr.getActiveProject() ), 
                DCRADUtility.getHelpIDs() );
    }

}
