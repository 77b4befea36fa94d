/*
 * Extends the design-view component configuration with setters for the operation, service and
 * entity a component is bound to, plus a hook that generates a service call for a target id.
 */
package com.adobe.flexbuilder.dcrad.extensions;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.mxml.editor.design.extensions.IComponentConfiguration;

public interface IComponentDataConfiguration extends IComponentConfiguration
{
	public void setOperation(IFlexServiceOperation op);
	
	public void setService(IFlexService service);
	
	public void setEntity(IComplexType type);
	
	public void generateServiceCall(String targetId);
}
