package com.adobe.flexbuilder.services.blazedsservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.AbstractDataModelResolver;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;

/**
 * Extends the AbstractDataModelResolver and provides the methods needed to support
 * BlazeDS. 
 */

public class BlazeDSResolver extends AbstractDataModelResolver
{
	/**
	 * The resolve method's purpose is to override the endpoint, serverRootUrl and context
	 * based on the getParams() containing the values correct for the Flex project build process.
	 */
 	public void resolve(IFlexService flexService, ServerConfiguration serverConfiguration)	{
 		String destination = flexService.getDestination();
		// A missing "rootUrl" entry in the config params yields null, which is passed on to the
		// endpoint update as is.
		String rootUrl = flexService.getConfig().getParams().get("rootUrl");
		// The endpoint is updated before the server root URL and context, using the destination
		// and root URL read above.
		updateEndPointFromServicesConfig(flexService, serverConfiguration,destination, rootUrl);
 		updateServerRootUrl(flexService,serverConfiguration,"ServiceConfig","rootUrl");
 		updateContext(flexService,serverConfiguration,"ServiceConfig","contextRoot");
	}
}
