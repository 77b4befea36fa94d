package com.adobe.flexbuilder.dcrad.handlers;

import com.adobe.flexbuilder.project.IFlexProject;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Action for data services menu in moonstone to launch ColdFusion Service wizard.
 */
public class ColdFusionActionHandler extends ServiceWizardLaunchHandler
{
    /**
     * Launches the wizard limited to ColdFusion only when there is an active Flex project whose
     * server type is ColdFusion; otherwise the checks have already shown an error.
     */
    public Object execute( ExecutionEvent event ) throws ExecutionException {
        IFlexProject project = getActiveProject();
        if( project != null && checkProject( project, "ColdFusion" ) )
        {
            launchServiceWizard( "ColdFusion" );
        }
        return null;
    }
}
