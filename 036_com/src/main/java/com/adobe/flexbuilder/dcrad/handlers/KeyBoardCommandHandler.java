/*
 * Runs a keyboard command against the services view. It reads the action-type parameter from the
 * command event, looks up the view on the active page, and calls refresh or delete on the view's
 * current selection.
 */
package com.adobe.flexbuilder.dcrad.handlers;

import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for the keyboard commands of the services view.
 */
public class KeyBoardCommandHandler extends AbstractHandler
{
    /**
     * Command execute handler.
     * 
     * @param event ExecutionEvent
     */
    public Object execute (ExecutionEvent event) throws ExecutionException
    {
        // The parameter picks the action. Any value other than "refresh" or "delete" matches
        // neither branch, so the command does nothing.
        String param = event.getParameter ( "com.adobe.flexbuilder.dcrad.dataServiceView.viewActionType" );
        final IWorkbenchPage page =
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // findView only locates a view that is already open on the page and does not open one, so
        // a closed services view gives null here.
        final IViewPart viewPart =
            page.findView( "com.adobe.flexbuilder.dcrad.views.DataServicesView" );
        // The instanceof test is false both for null and for a part of another type, so in either
        // case the command ends without acting.
        if(viewPart instanceof ServiceExplorerView)
        {
            ServiceExplorerView servicesView = (ServiceExplorerView) viewPart;
            if ( param.equals( "refresh" ) )
            {
                servicesView.refreshSelectedServices();
            }
            else if ( param.equals( "delete" ) )
            {
                servicesView.deleteSelectedItems();
            }
        }
        return null ;
    }
}
