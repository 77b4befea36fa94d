/*
 * Wraps one IFlexService as a tree node, exposing the service and its name.
 */
package com.adobe.flexbuilder.dcrad.views.internal;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.dcrad.views.IFlexServiceNode;

/**
 *
 * A flex service with operations and properties.
 *
 */

public abstract class ServiceNodeBase implements IFlexServiceNode {
	
	protected IFlexService service;
	
	public ServiceNodeBase( IFlexService service )
	{
		this.service = service;
	}
	
	public IFlexService getService() 
	{
		return this.service;
	}

	public String getName() 
	{
		return service.getName();
	}

	/**
	 * No extra qualification is added: the qualified name is the service name itself.
	 */
	public String getQualifiedName() {
		return this.getName();
	}
	
	
}
