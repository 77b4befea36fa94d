package com.adobe.flexbuilder.dcrad.views.internal.actions;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.ui.dialogs.ConfigureOperationParameterTypes;
import com.adobe.flexbuilder.dcrad.views.IOperationNode;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ConfigureInputTypesAction extends ServiceExplorerBaseAction {
    public ConfigureInputTypesAction( ServiceExplorerView view ) {
        super( view );
    }

    /**
     * Open the dialog to configure the input parameter types of the selected operation.
     */
    public void run() {
    	// checkOperationSelection has already shown a message when nothing suitable is selected,
    	// so this simply returns.
    	if ( !checkOperationSelection() )
    		return;
    	
        ServicesManager fServiceManager = ServicesManager.getInstance();
        IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection(); 
        Object selectedElement = selection.getFirstElement();

        assert( selectedElement instanceof IOperationNode );
        
        // The assert is skipped unless assertions are enabled, so this check still guards the
        // cast.
        if ( selectedElement instanceof IOperationNode ) {
            IOperationNode operNode = (IOperationNode) selectedElement;
            IFlexServiceOperation op = operNode.getFlexOperation();
            Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();   

            ConfigureOperationParameterTypes dlg = new ConfigureOperationParameterTypes( displayShell, op );
            if ( dlg.open() == Window.OK ) {
                // We changed one or more of the input types for the operation. Since the service node is
                // simply a wrapper for the service, there isn't anything we really need to do to update the
                // service node, since it just returns the op. On the other hand, the op won't pick up the new
                // input types unless we refresh the service that owns it.
                try 
                {
                	// The tree state is saved before updateService so the view can restore
                	// expansion after the service is reloaded.
                	fView.saveTreeviewState(fServiceManager.getActiveProject());
                    // A PersistenceException is logged and not shown to the user; the dialog
                    // changes stay on the operation in memory.
                    fServiceManager.updateService( op.getService() );
                }
                catch( PersistenceException e ) {
                    DCRADPlugin.log(e.getMessage(), e);
                }
            }
        }
    }
}
