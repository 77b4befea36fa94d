package com.adobe.flexbuilder.services.lcdsservice;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.AbstractDataModelResolver;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.services.j2eeservice.J2EEServiceUtil;

import fiber.core.util.StringUtils;

import java.util.Collection;

/**
 * Resolves the server-dependent settings of a service against the given server configuration, both
 * for the service itself and, for data services, for each of its entity types.
 */
public class LCDSResolver extends AbstractDataModelResolver
{
    public void resolve(IFlexService flexService,
                        ServerConfiguration serverInfo)
    {
        // Root URL and context root are refreshed for every service type before the type-specific
        // step below.
        updateServerRootUrl(flexService, serverInfo, "ServiceConfig", "rootUrl");
        
        updateContext(flexService, serverInfo, "ServiceConfig", "contextRoot");
        
        if (flexService.getServiceType().equals(ServiceTypeEnum.RemoteObject))
        {
            // Update the endpoint from the services configuration.
            final String destinationName = flexService.getDestination();
            // Remote objects take their endpoint from the services configuration, using the root
            // URL stored in the service's config params under "rootUrl".
            updateEndPointFromServicesConfig(flexService, serverInfo, destinationName, flexService.getConfig().getParams().get("rootUrl"));
        }
        else if (flexService.isImplicitService()) // Its a Data Service
        {
        	// Only implicit services that are not remote objects reach here; their entity types
        	// carry their own copies of the server settings.
        	updateEntities(flexService, serverInfo);
        }
    }

    /**
     * Update the Entity configurations for the given service file.
     *  
     * @param service the service file to resolve
     * @param serverInfo the data model server configuration information
     */
    private void updateEntities(IFlexService service, ServerConfiguration serverInfo)
    {
        Collection<IComplexType> types = service.getTypes();

        if (types != null)
        {
        	// Each entity keeps its own root URL and context root in the "FbEntityProperties"
        	// group, so each one is updated separately.
        	for (IComplexType type : types)
            {
                updateEntityRootUrl(type, serverInfo, "FbEntityProperties", 
                		"rootUrl");
                updateEntityContext(type, serverInfo, "FbEntityProperties", 
                		"contextRoot");
            }

        	// Runs only when the service has types; a null collection leaves channel sets
        	// untouched as well.
        	updateChannelSetOnEntities(service, serverInfo);
        }
    }

    /**
     * Update the channel sets of the entities of the given service.
     *  
     * @param service the service file to resolve
     * @param serverInfo the data model server configuration information
     */
    private void updateChannelSetOnEntities(IFlexService service,
			ServerConfiguration serverInfo) 
    {
		// only update AIR projects whose last password attempt succeeded
		if (serverInfo.isAirProject() && RDSPasswordManager.getLastSuccess(serverInfo.getServerContextRoot()))
		{
			// Skipped for non-AIR projects and when the last RDS password attempt for this context
			// root did not succeed.
			J2EEServiceUtil.updateChannelSetOnEntities(service, serverInfo, "data-service");
		}
	}

    /**
     * Update the specified Data Services root url for the specified
     * type.
     *  
     * @param type the type to resolve
     * @param serverInfo the data model server configuration information
     * @param group the group that contains the property
     * @param attribute the attribute that contains the property to be updated
     */
    private void updateEntityRootUrl(IComplexType type, 
    		ServerConfiguration serverInfo, 
    		String group, String attribute)
    {
        String rootUrlName = type.getInfo(group, attribute);
        String serverRootUrl = serverInfo.getServerRootURL().toExternalForm();
        // Only a root URL that is already set and differs is overwritten; a missing or empty entry
        // stays empty rather than being filled in.
        if (rootUrlName != null && !rootUrlName.equals("") && !rootUrlName.equals(serverRootUrl))
        {
        	type.setInfo(group, attribute,
            			serverInfo.getServerRootURL().toExternalForm());
        }
    }

    /**
     * Update the specified Data Services context root for the specified
     * type.
     *  
     * @param type the type to resolve
     * @param serverInfo the data model server configuration information
     * @param group the group that contains the property
     * @param attribute the attribute that contains the property to be updated
     */
	protected void updateEntityContext(IComplexType type, 
    		ServerConfiguration serverInfo, 
    		String group, String attribute)
	{
        // Unlike the root URL, the context root is written whenever the server has a non-empty
        // one, even if the entity had none before.
        if (!StringUtils.isEmpty(serverInfo.getServerContextRoot()))
        {
        	type.setInfo(group, attribute,
        			serverInfo.getServerContextRoot());
        }
	}
}
