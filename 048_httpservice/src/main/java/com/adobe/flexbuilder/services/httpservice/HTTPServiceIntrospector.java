package com.adobe.flexbuilder.services.httpservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.extensions.IServiceIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;

/*
 * Introspector for HTTP services. It creates no operations or types itself.
 */

public class HTTPServiceIntrospector implements IServiceIntrospector
{

	@Override
	public boolean createOperationsAndTypes(IFlexService service)
			throws IntrospectionException
	{
		// Returning false reports that introspection created no operations or types for the
		// service.
		return false;
	}

	@Override
	public void init(IFlexService service)
	{

	}
}
