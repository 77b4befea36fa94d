package com.adobe.flexbuilder.dcrad.commands;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.project.FlexServerType;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;

/**
 * 
 * The command does Service level validations when the server settings of the
 * project are changed.
 * It checks that the project contains no PHP, ColdFusion, BlazeDS or LCDS
 * services of a server type other than the one matching the new server setting.
 */
public class ValidateDCDServices implements IHandler
{

    /**
     * 
     * The handler executes the command and returns the result as Boolean. 
     * @return Boolean  true for okay to change the server settings, false otherwise.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {        
        // Both parameters are required: a missing FlexServerType or, for the enterprise case, a
        // missing HasLCDS throws NullPointerException.
        String flexServerType = event.getParameter("com.adobe.flexbuilder.dcrad.FlexServerType");
        String hasLCDS = event.getParameter("com.adobe.flexbuilder.dcrad.HasLCDS");
        
        // check the compiler server dependency constraints.
        String dcdServerType = null;               
        // Maps the project server setting to the service server-type name; an unmatched setting
        // leaves it null and the change is accepted.
        if(flexServerType.equals(FlexServerType.PHP_SERVER.toString()))
        {
            dcdServerType = "PHP";
        }
        else if(flexServerType.equals(FlexServerType.CF_SERVER.toString()) || flexServerType.equals(FlexServerType.CF_NO_REMOTE_SERVER.toString()))
        {
            dcdServerType = "ColdFusion";
        }
        else if(flexServerType.equals(FlexServerType.ENTERPRISE_SERVER.toString()))
        {
        	// Any value other than "true", ignoring case, selects BlazeDS.
        	if(hasLCDS.equalsIgnoreCase("true")){
                dcdServerType = "LCDS";
        	}else
        	dcdServerType = "BlazeDS";
        }else if(flexServerType.equals(FlexServerType.NO_SERVER.toString()))
        {
            // "None" matches no service type, so any PHP, ColdFusion, BlazeDS or LCDS service
            // rejects a change to no server.
            dcdServerType = "None";
        }
        
        if(dcdServerType != null)
        {
            // ask the service manager if there are any such services? 
            Collection<IFlexService> services = ServicesManager.getInstance().getServices();
            if (services != null)
            {
                // The first mismatching service rejects the change; services with an empty or
                // other server type never affect the result.
                for(IFlexService service: services){
                    String serverType = service.getServerType();
                    if(!StringUtils.isEmpty(serverType) && (serverType.equals("PHP") || serverType.equals("ColdFusion") || serverType.equals("BlazeDS") || serverType.equals("LCDS")))
                    {
                        // reject operation if the dcdServerType different from the serverType (the one associated with the current service in the iteration).
                        if(!dcdServerType.equals(serverType))
                        {
                        	// reject operation.
                            return false;
                        }
                    }
                }
            }            
        }
        
        // accept operation.
        return true;
    }
    
    /**
     * Implementation of this interface is empty.
     */
    public void removeHandlerListener(IHandlerListener handlerListener)
    {
    }
    
    /**
     * Implementation of this interface is empty.
     */
    public void addHandlerListener(IHandlerListener handlerListener)
    {
    }

    /**
     * Implementation of this interface is empty.
     */
    public void dispose()
    {
    }

    /**
     * Implementation of this interface.
     * 
     * @return true
     */
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Implementation of this interface.
     * 
     * @return true
     */
    public boolean isHandled()
    {
        return true;
    }
}
