/*
 * Records that a state removes a host component's attribute. The getters let StateDefinition
 * replace it with a later SetAttributeOverride for the same host and name. apply sends only the
 * attribute name.
 */
package com.adobe.flexide.designitems.states;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexide.designitems.surface.DesignCommander;

public class ResetAttributeOverride implements IStateOverride
{
	private IMXMLProperty myAttribute;
	private IMXMLItem myHostComponent;
	
	public ResetAttributeOverride(IMXMLProperty inAttribute, IMXMLItem inHostComponent)
	{
		myAttribute = inAttribute;
		myHostComponent = inHostComponent;
	}

	public IMXMLItem getHostComponent()
	{
		return myHostComponent;
	}
	
	public String getAttributeName()
	{
		return myAttribute.getName().getName() ;
	}
	
	public void apply(DesignCommander inCommander)
	{
		inCommander.addResetAttributeOverride(myHostComponent, myAttribute.getName().getName());
	}

}
