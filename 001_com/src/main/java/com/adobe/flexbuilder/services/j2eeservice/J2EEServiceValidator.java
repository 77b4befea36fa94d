package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationException;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationWarning;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceValidator;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;

/**
 * Validates J2EE services against the RDS server: remote objects need a resolvable endpoint,
 * implicit data services need a known destination.
 */
public class J2EEServiceValidator implements IFlexServiceValidator
{
    /**
     * Validates the service and adds errors and warnings to the validation context
     * @param flexService
     * @param projectFolder
     * @param serverConfiguration
     * @param validationContext receives FlexServiceValidationException errors and FlexServiceValidationWarning warnings
     */
    public void validate(IFlexService flexService, IContainer projectFolder, ServerConfiguration serverConfiguration, FlexServiceValidationContext validationContext)
    {
        //For all the service other than RemoteObject the validate method is only valid for AIR and AMF service.
        if(flexService.getServiceType().equals(ServiceTypeEnum.RemoteObject))
        {
            //If destination ID is found then endPoints would be blindly added
            String endPoints; 
            //add endpoints to discovered services. 
            endPoints = serverConfiguration.getEndpoint(flexService.getDestination());
            // The configuration had no endpoint for this destination, so the server is queried
            // again before it is reported as missing.
            if(StringUtils.isEmpty(endPoints))
            {
                //If this is not a web project then service file is only generated when its destination is discovered
                //Create the service file only if all destinations have been discovered correctly
                //check for authorization also, if RDS is not authorized then recheck is not done as it exits in a non-interactive flow of service validation
                if(!validationContext.isCanAuthorise() && !RDSPasswordManager.getLastSuccess(serverConfiguration.getServerRootURL().toExternalForm()) )
                {
                    // Without a usable RDS login and no way to prompt, the recheck is skipped and
                    // only a warning is added, so no destination error is raised.
                    FlexServiceValidationWarning flexServiceValidationWarning = new FlexServiceValidationWarning(Messages.getString("J2eeValidator.service.error.authenticationRequired", flexService.getName())); //$NON-NLS-1$
                    validationContext.addWarning(flexServiceValidationWarning);
                    return;
                }
                
                // A discovery failure is only logged; endPoints stays empty and the
                // destination-not-found error below is reported instead.
                try
                {
                    //Recheck for discovered services
                    ArrayList<DiscoverDestinationXMLParser.DestinationInfo> arrDestinations = J2EEServiceUtil.getDestinationInfos(new String[]{"remoting-service"}, J2EEServiceUtil.getSettings(serverConfiguration), null); //$NON-NLS-1$
                    //Not null array list should be added.
                    if(arrDestinations!=null)
                    {
                        for(DiscoverDestinationXMLParser.DestinationInfo destinationInfo : arrDestinations)
                        {
                            // The first destination with a matching id wins; its endpoint URL is
                            // made absolute through the server configuration.
                            if(flexService.getDestination().equals(destinationInfo.destinationId))
                            {
                                endPoints = serverConfiguration.constructURL(destinationInfo.endPointUrl);
                                break;
                            }
                        }
                    }
                }        
                catch(Exception e)
                {
                    J2EEServicePlugin.log(e.getMessage(), e);
                }
            }
           
            
            // Empty here means neither the configuration nor the rediscovery produced an endpoint.
            if(StringUtils.isEmpty(endPoints))
            {
                
                FlexServiceValidationException flexServiceValidationException = new FlexServiceValidationException(Messages.getString("J2eeValidator.service.error.destinationNotFound", flexService.getDestination(), flexService.getName())); //$NON-NLS-1$
                validationContext.addException(flexServiceValidationException);
            }
            else
            {
                addEndpoint(flexService, endPoints, serverConfiguration);
            }
        }
        else if(flexService.isImplicitService() && !isFMLImportDataService(flexService)) // its ok to not have a destination id while adding data services. FML import data services are not present in Destination list.
        {
            //Just trying to resolve the data service destinations suffices here.
            checkDataServiceDestination(serverConfiguration,flexService,validationContext);
            // Runs after the destination check, even when that check only added an authentication
            // warning.
            addChannelSet(serverConfiguration, validationContext, flexService);
            
        }
    }
    
    /**
     * Only AIR projects update channel sets; other project types get nothing here.
     */
    private void addChannelSet(ServerConfiguration serverConfiguration, FlexServiceValidationContext validationContext, IFlexService flexService)
    {
        if(serverConfiguration.isAirProject())
        {
            if (validationContext.isCanAuthorise())
            {
                // Entities get channel sets from "data-service" destinations, not remoting ones.
                J2EEServiceUtil.updateChannelSetOnEntities(flexService, serverConfiguration,
                        "data-service"); //$NON-NLS-1$
            }
            else if (!RDSPasswordManager.getLastSuccess(serverConfiguration.getServerRootURL().toExternalForm()))
            {
                FlexServiceValidationWarning flexServiceValidationWarning = new FlexServiceValidationWarning(Messages.getString("J2eeValidator.service.error.authenticationRequired", flexService.getName())); //$NON-NLS-1$
                validationContext.addWarning(flexServiceValidationWarning);
            }
        }
    }
    
    /**
     * Adds the endpoints to the flexservice and the entities as the endpoint for the AIR project is different.
     * @param fService
     * @param endpoint
     * @param serverConfiguration
     */
    private static void addEndpoint(IFlexService fService, String endpoint, ServerConfiguration serverConfiguration)
    {
        // Token values for the endpoint template: the server root URL and the context root.
        HashMap<ProjectConfigParams, String> map = new HashMap<ProjectConfigParams, String>();
        
        map.put(ProjectConfigParams.SERVER_ROOT_URL, serverConfiguration.getServerRootURL().toString());
        map.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, serverConfiguration.getServerContextRoot());
        
        // Replaces the root URL and context-root tokens in the endpoint with the values from the
        // map above.
        String endPointUrl = J2EEServiceUtil.replaceUrlToken(endpoint, map);
        
        //Only AIR projects get the resolved endpoint; other projects have it cleared
        if(serverConfiguration.isAirProject())
        {
            fService.setEndpoint(endPointUrl);
        }
        else
        {
            fService.setEndpoint(null);
        }
        //The absolute endpoint is always set
        fService.setAbsoluteEndpoint(endPointUrl);
        
    }
    
    /**
     * Warns when the data service destination is not on the server; stops with an authentication
     * warning if RDS cannot be used.
     */
    private void checkDataServiceDestination(ServerConfiguration serverConfiguration, IFlexService flexService, FlexServiceValidationContext validationContext)
    {        
        if (!validationContext.isCanAuthorise() && !RDSPasswordManager.getLastSuccess(serverConfiguration.getServerRootURL().toExternalForm()))
        {
            FlexServiceValidationWarning flexServiceValidationWarning = new FlexServiceValidationWarning(Messages.getString("J2eeValidator.service.error.authenticationRequired", flexService.getName())); //$NON-NLS-1$
            validationContext.addWarning(flexServiceValidationWarning);
            return;
        }
        
        // Must run before the existence check so the destination set is loaded from the server at
        // most once.
        initialiseDataServiceDestinations( serverConfiguration);        
        String destination = getDataServiceDestination(serverConfiguration, flexService);
        
        // A null destination (no destination, model or entity name) is passed on as it stands.
        if(!serverConfiguration.existsDataServiceDestination(destination) )
        {            
            FlexServiceValidationWarning flexServiceValidationWarning = new FlexServiceValidationWarning(Messages.getString("J2eeValidator.service.error.dataservice.destinationNotFound", destination, flexService.getName())); //$NON-NLS-1$
            validationContext.addWarning(flexServiceValidationWarning);
        }    
    }
    
   
    
    /**
     * Fills the cached destination set only when it is null; an empty set counts as loaded and is
     * not fetched again.
     */
    private void initialiseDataServiceDestinations(ServerConfiguration serverConfiguration)
    {
            try
            {
                HashSet<String> dataServiceDestinations = serverConfiguration.getDataServiceDestination();
                if(dataServiceDestinations ==null)
                {
                    // Both remoting and data service destinations are gathered, so either kind
                    // satisfies the check.
                    ArrayList<DiscoverDestinationXMLParser.DestinationInfo> arrDestinations = J2EEServiceUtil.getDestinationInfos(new String[]{"remoting-service", "data-service"}, J2EEServiceUtil.getSettings(serverConfiguration), null); //$NON-NLS-1$ //$NON-NLS-2$
                    ArrayList<String> arrayList  = new ArrayList<String>();
                    for(DiscoverDestinationXMLParser.DestinationInfo destinationInfo:arrDestinations)
                    {
                        arrayList.add(destinationInfo.destinationId);
                    }
                    serverConfiguration.setDataServiceDestinations(arrayList);
                }
            }catch(Exception e)
            {
                // On failure the cache stays null, so the next call tries discovery again.
                J2EEServicePlugin.log(e.getMessage(), e);
            }
        }
    
    /**
     * Uses the service's own destination, else "model.entity", e.g. model "crm" and entity
     * "Customer" give "crm.Customer".
     */
    private String getDataServiceDestination(ServerConfiguration serverConfiguration,IFlexService service)
    {
        String destination = service.getDestination();
        if(StringUtils.isEmpty(destination))
        {
            String modelName = serverConfiguration.getDataModelName();
            String entityName =service.getImplicitServiceEntityName();
            if(!StringUtils.isEmpty(modelName) && !StringUtils.isEmpty(entityName))
            {        
                    destination = modelName.concat(".").concat(entityName); //$NON-NLS-1$
            }
                
        }
        
            return destination;
    }
    
    /**
     * True for implicit services whose entity has ServerProperties ServerType "LCDS"; these are
     * absent from the discovered destination list.
     */
    private boolean isFMLImportDataService(IFlexService service)
    {
        if (service.isImplicitService())
        {
            String correspondingEntityName = service.getImplicitServiceEntityName();
            IComplexType correspondingEntity = service.getTypeByName(correspondingEntityName);
            String serverType = correspondingEntity.getAnnotationItem("ServerProperties", "ServerType"); //$NON-NLS-1$ //$NON-NLS-2$ 
            // Throws NullPointerException if the entity is missing.
            if ("LCDS".equals(serverType)) //$NON-NLS-1$ 
            {
                // even if 'Web' project is selected, seperate data services
                // needs to be generated.
                return true;
            }
        }
        return false;
    }    
        
}
