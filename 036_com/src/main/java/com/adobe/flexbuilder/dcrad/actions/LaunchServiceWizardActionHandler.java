package com.adobe.flexbuilder.dcrad.actions;

import com.adobe.flexbuilder.dcrad.handlers.ServiceWizardLaunchHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action handler class for launching the service wizard.
 * 
 */
public class LaunchServiceWizardActionHandler extends ServiceWizardLaunchHandler implements IWorkbenchWindowActionDelegate
{
    
    /**
     * Launches the service wizard when a project is active.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
    	// With no active project nothing opens. The handler always returns null.
    	if(getActiveProject() != null) {
            // Open the wizard
        	launchServiceWizard(null);
    	}
        
        return null;
    }
    
}
