/*
 * Opens the data services wizard without limiting the service type, after getActiveProject has
 * checked for a usable active Flex project.
 */
package com.adobe.flexbuilder.dcrad.handlers;

import com.adobe.flexbuilder.project.IFlexProject;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * ServiceWizardCommandHandler for ServiceWizardLaunchHandler.
 */
public class ServiceWizardCommandHandler extends ServiceWizardLaunchHandler
{
    /**
     * Command execute handler.
     * 
     * @param event ExecutionEvent
     */
    public Object execute (ExecutionEvent event) throws ExecutionException
    {
        IFlexProject project = getActiveProject();
        if( project != null ){
            // A null type makes the base class call ServiceWizard.createService rather than
            // createServiceDirectly.
            launchServiceWizard(null );
        }
        return null ;
    }
}
