package com.adobe.flexbuilder.DCDService.datamodel.resolve;

import com.adobe.flexbuilder.DCDService.core.IFlexService;

import fiber.core.util.StringUtils;

import java.net.URL;

import org.eclipse.core.runtime.IPath;

/**
 * Base for resolvers that copy values from a ServerConfiguration into a Flex service; every write
 * goes through setInfo so the ServiceConfig group is routed to the config parameters.
 */
public abstract class AbstractDataModelResolver implements IDataModelResolver {

    /**
     * Update the context information on the service object.
     *
     * @param flexService The object to update
     * @param serverConfiguration The results of the configuration
     * @param groupName Update the context on this group
     * @param key Under this key
     */
    protected void updateContext(IFlexService flexService, ServerConfiguration serverConfiguration, String groupName, String key)
    {
        // Set the right context root into data list
        if (!StringUtils.isEmpty(serverConfiguration.getServerContextRoot())) {
            // Only a non-empty context root is written, so an empty one leaves any earlier value
            // in place.
            setInfo(flexService, groupName, key, serverConfiguration.getServerContextRoot());
        }
    }

    /**
     * Get the parameter from the configuration's parameter list
     *
     * @param flexService The service to get the param from
     * @param group The group of the parameter
     * @param key The key of the parameter
     * @return The value, or an empty string when none is set
     */
    protected String getParam(IFlexService flexService, String group, String key)
    {
        // The null from getInfo is turned into "" so callers can use the value without a null
        // check.
        String value = flexService.getInfo(group, key);
        if (value == null)
            value = "";
        return value;
    }

    /**
     * Update the webroot information
     *
     * @param flexService Update this service
     * @param serverConfiguration Using this information
     * @param groupName Under this group name
     * @param parameter and this parameter key
     */
    protected void updateServiceLocation(IFlexService flexService, ServerConfiguration serverConfiguration, String relativeServiceLocation, String groupName, String parameter) {
        // With no server root nothing is written, and the stored location keeps its old value.
        IPath serverRoot = serverConfiguration.getServerRoot();

        if (serverRoot != null) {
            {
                // IPath.append returns a new path; the configuration's own server root is not
                // changed.
                serverRoot = serverRoot.append(relativeServiceLocation);

                String absolutePath = serverRoot.toString();

                setInfo(flexService, groupName, parameter, absolutePath);
            }
        }
    }

    /**
     * Update the server root url information
     *
     * @param flexService Set this value
     * @param serverConfiguration on this service
     * @param groupName using this group name
     * @param parameter and this parameter key
     */
    protected void updateServerRootUrl(IFlexService flexService, ServerConfiguration serverConfiguration, String groupName, String parameter) {
        URL newServerRootUrl = serverConfiguration.getServerRootURL();
        if (newServerRootUrl != null && !StringUtils.isEmpty(newServerRootUrl.toExternalForm())) {
            setInfo(flexService, groupName, parameter, newServerRootUrl.toExternalForm());
        }
    }

    /**
     * Update the server rootwebroot information
     *
     * @param flexService Set this value
     * @param serverConfiguration using this configuration
     * @param groupName with this group name
     * @param parameter and this parameter key
     */
    protected void updateServerRoot(IFlexService flexService, ServerConfiguration serverConfiguration, String groupName, String parameter)
    {
        // As in updateServiceLocation, nothing is written when the server root is not set.
        IPath serverRootPath = serverConfiguration.getServerRoot();
        if (serverRootPath == null)
            return;
        String serverRoot = serverRootPath.toOSString();

        if (!StringUtils.isEmpty(serverRoot)) {
                setInfo(flexService, groupName, parameter, serverRoot);
        }
    }

    /**
     * Sets the named info item for the given service. Items of the service config
     * group go into the service config's parameters.
     *
     * @param flexService the Flex service.
     * @param groupName the name of group's table that the item is in.
     * @param key the name of the piece of config info.
     * @param value the value of the config info.
     */
    protected void setInfo(IFlexService flexService, String groupName,String key, String value)
    {
        // "ServiceConfig" is matched case-sensitively; every other group name goes to the
        // service's info table.
        if (groupName.equals("ServiceConfig"))
        {
            flexService.getConfig().getParams().put(key, value);
        }
        else
        {
            flexService.setInfo(groupName, key, value);
        }
    }

	/**
	 * Update the absolute endpoint of the service, and also the endpoint if the
	 * project corresponds to an AIR project.
	 *
	 * @param settings Config information
	 * @param destination The destination we are using
	 */
	protected void updateEndPointFromServicesConfig(IFlexService flexService,
			ServerConfiguration settings, String destination, String flexServiceServerRootUrl) {
		// getEndpoint returns "" when no service settings are set or the destination is not found,
		// so "" can be stored here.
		String result = settings.getEndpoint(destination);
		// The plain endpoint is set only for AIR projects, but the absolute endpoint is always
		// set.
		if (settings.isAirProject()) {
			flexService.setEndpoint(result);
		}

		flexService.setAbsoluteEndpoint(result);
	}
}
