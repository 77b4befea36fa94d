package com.adobe.flexbuilder.dcrad.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Action for data services menu in moonstone to launch HTTP Service wizard.
 */
public class HTTPServiceActionHandler extends ServiceWizardLaunchHandler
{
    /**
     * HTTP services need no server type check, so any active Flex project with a valid SDK is
     * enough.
     */
    public Object execute( ExecutionEvent event ) throws ExecutionException {
        if( getActiveProject() != null )
        {
            launchServiceWizard( "HTTPService" );
        }
        return null;
    }
}
