/*
 * Lets the user configure the return type of the operation selected in the services view. It
 * brings that view forward and reads its selected operation, then saves the tree state. It then
 * runs the Test UI wizard on that operation. Afterwards, if the wizard reports a change, the
 * owning service is passed back to the services manager so the model picks it up.
 */
package com.adobe.flexbuilder.dcrad.handlers;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.TestuiWizard;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Handler class used for configuring service return type.
 */

public class LaunchConfigureReturnTypeHandler extends AbstractHandler implements IHandler
{
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        final IWorkbenchPage page =
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        final ServiceExplorerView view;
        try {
            // showView opens the services view if needed and activates it, so the command also
            // works when the view was closed. Any failure here is logged and the command ends,
            // including a part that is not a ServiceExplorerView, since the cast is inside the
            // try.
            final IViewPart part = page.showView("com.adobe.flexbuilder.dcrad.views.DataServicesView");
            view = (ServiceExplorerView) part;
        } catch (Exception e) {
            DCRADPlugin.log("Couldn't access Services view ", e); //$NON-NLS-1$
            return null;
        }

        // The shared services manager supplies the active project for saving the tree state, and
        // it receives the updated service.
        final ServicesManager serviceManager = ServicesManager.getInstance();

        try
        {
            IFlexServiceOperation op = view.getSelectedOperation();
            // With nothing selected, the user gets an information dialog asking them to choose an
            // operation, and no wizard is shown.
            if (op == null) {
                final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
                MessageDialog.openInformation(shell, Messages.getString("LaunchConfigureReturnTypeHandler.NoOperationSelected"), //$NON-NLS-1$
                        Messages.getString("LaunchConfigureReturnTypeHandler.ChooseOperation")); //$NON-NLS-1$
                return null;
            }

            // The owning service is read before the wizard runs. This same object is what
            // updateService receives afterwards.
            IFlexService service = op.getService();            
            // Save the tree view state prior to showing TestUI wizard,
            // otherwise the node we launched the wizard from will
            // become collapsed.
            view.saveTreeviewState(serviceManager.getActiveProject());
            
            TestuiWizard.show(op);
            
            // If return type was changed in Test UI wizard, update service in services model
            if (TestuiWizard.wasServiceUpdated())
                serviceManager.updateService(service);
            
        }
        catch (Exception e)
        {
            // Failures are only printed
            e.printStackTrace();
        }
        // Errors from the selection and wizard steps are caught above, so they are never rethrown
        // to the caller as ExecutionException.
        return null;
    }
}
