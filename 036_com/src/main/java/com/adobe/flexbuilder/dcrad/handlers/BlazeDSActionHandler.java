package com.adobe.flexbuilder.dcrad.handlers;

import com.adobe.flexbuilder.project.IFlexProject;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Action for data services menu in moonstone to launch BlazeDS Service wizard.
 */
public class BlazeDSActionHandler extends ServiceWizardLaunchHandler {

    /**
     * Launches the wizard limited to BlazeDS only when there is an active Flex project whose
     * server type is BlazeDS; otherwise the checks have already shown an error.
     */
    public Object execute( ExecutionEvent event ) throws ExecutionException {
        IFlexProject project = getActiveProject();
        if( project != null && checkProject( project, "BlazeDS" ) )
        {
            launchServiceWizard( "BlazeDS" );
        }
        return null;
    }
}
