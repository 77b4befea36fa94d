/*
 * Workbench window action that opens the serial-number dialog on the active shell, unless the
 * workbench is shutting down; its other lifecycle callbacks do nothing.
 */
package com.adobe.flexbuilder.ui.asn;

import com.adobe.flexbuilder.ui.UIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Dialog launch helper action
 *
 */
public final class ShowSerialNumberDialogAction implements IWorkbenchWindowActionDelegate
{
    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose()
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init( IWorkbenchWindow window )
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run( IAction action )
    {
        // Skips opening the dialog while the workbench is closing, so no dialog opens during
        // shutdown.
        if( !UIPlugin.getDefault().getWorkbench().isClosing() )
        {
            Shell shell = UIPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();
            if( shell.isDisposed()) return;
            // The dialog is parented to the currently active shell, so it appears over whichever
            // window has focus.
            SerialNumberDialog dialog = new SerialNumberDialog( shell );
            try{
                // Blocks until the dialog closes. Any exception thrown while it runs is caught
                // here and does not reach the action framework.
                dialog.open();
            } catch ( Exception ex ){
            
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged( IAction action, ISelection selection )
    {
    
    }

}
