/*
 * Hands the operation selected in the services view to the test operation view, where it can be
 * called. It activates the services view and reads its selected operation, then saves the tree
 * state. It then opens and activates the test operation view and passes it the operation. The
 * no-selection dialog reuses the message keys of the return-type handler.
 */
package com.adobe.flexbuilder.dcrad.handlers;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;
import com.adobe.flexbuilder.dcrad.views.TestOperationView;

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
 * Handler class used for calling operations.
 */

public class LaunchTestOperationHandler extends AbstractHandler implements IHandler
{
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        final ServiceExplorerView view;
        try {
            // showView opens and activates the services view if needed. If it fails, or the part
            // cannot be cast, the error is logged and nothing else happens.
            final IViewPart part = page.showView("com.adobe.flexbuilder.dcrad.views.DataServicesView");
            view = (ServiceExplorerView) part;
        } catch (Exception e) {
            DCRADPlugin.log("Couldn't access Services view ", e); //$NON-NLS-1$
            return null;
        }

        // The manager is used here only to name the active project whose tree state is saved.
        final ServicesManager serviceManager = ServicesManager.getInstance();

        try
        {
            IFlexServiceOperation op = view.getSelectedOperation();
            // A null selection shows an information dialog and stops before the test view is
            // touched.
            if (op == null)
            {
                final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
                MessageDialog.openInformation(shell, Messages.getString("LaunchConfigureReturnTypeHandler.NoOperationSelected"), //$NON-NLS-1$
                        Messages.getString("LaunchConfigureReturnTypeHandler.ChooseOperation")); //$NON-NLS-1$
                return null;
            }

            // Save the tree view state prior to showing test operation view
            // otherwise the node we launched the wizard from may
            // become collapsed.
            view.saveTreeviewState(serviceManager.getActiveProject());

            final String viewId = "com.adobe.flexbuilder.dcrad.views.TestOperationView";
            // VIEW_ACTIVATE opens the test view if it is closed and gives it focus. The cast
            // assumes the part registered under this id is a TestOperationView, and a mismatch is
            // caught below.
            TestOperationView viewPart = (TestOperationView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId, null, IWorkbenchPage.VIEW_ACTIVATE);
            viewPart.setOperationSelection(op);
        }
        catch (Exception e)
        {
            // Failures from showing the view or passing the operation go to the plugin log rather
            // than being rethrown.
            DCRADPlugin.log(e.getLocalizedMessage(), e);
        }
        return null;
    }
}
