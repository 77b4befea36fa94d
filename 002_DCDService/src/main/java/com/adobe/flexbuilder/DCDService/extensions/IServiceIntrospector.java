package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.core.IFlexService;

/**
 * Interface to be implemented by the custom Service Introspectors.
 * Supported by a wizard.
 * <p>
 */
public interface IServiceIntrospector
{
	/**
	 * Introspect the service and populate the given
	 * IFlexService by adding to it the operations and resource
	 * types. Returns true if introspection is successful, else
	 * returns false.
	 * 
	 * @param flexService Configured service properties
	 * @throws IntrospectionException
	 */
	public boolean createOperationsAndTypes(IFlexService flexService) throws IntrospectionException;
	

	/**
	 * Initializes the flexService property.
	 * @param flexService
	 */
	public void init(IFlexService flexService);
}
