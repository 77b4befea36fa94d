/*
 * Emits an override that gives an attribute a new value in a state. A fixed string value is
 * emitted as is. Otherwise the property's current value picks the form: a mixed-content override,
 * an object override for a component instance walked into a block, or a plain override of the
 * filtered string. Only the walker constructor supports the component-instance path.
 */
package com.adobe.flexide.designitems.states;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.NullMXMLItem;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.surface.DesignCommander;

public class SetAttributeOverride implements IStateOverride
{
	private IMXMLProperty myAttribute;
	private IMXMLItem myHostComponent;
	private ModelWalker myModelWalker;
	/**
	 * Null means the value is read from the property when apply runs.
	 */
	private String myAttrValue = null;
	
	public SetAttributeOverride(IMXMLProperty inAttribute, IMXMLItem inHostComponent, ModelWalker inWalker)
	{
		myAttribute = inAttribute;
		myHostComponent = inHostComponent;
		myModelWalker = inWalker;
	}
	
	public SetAttributeOverride(IMXMLProperty inAttribute, IMXMLItem inHostComponent, String inAttrValue)
	{
		myAttribute = inAttribute;
		myHostComponent = inHostComponent;
		myAttrValue = inAttrValue;
	}


	public IMXMLItem getHostComponent()
	{
		return myHostComponent;
	}
	
	public String getAttributeName()
	{
		return myAttribute.getName().getName();
	}
	
	public void apply(DesignCommander inCommander)
	{
		String attrStringValue = myAttrValue;
		// A value given at construction skips the property's value entirely.
		if (attrStringValue == null)
		{
			Object value = myAttribute.getValue();
			if (value instanceof IMXMLItem)
			{
				if (value instanceof IMixedContentHost)
				{
					inCommander.addMixedContentOverride(myHostComponent, myAttribute.getName().getName(), (IMixedContentHost)value);
					return;
				}
				if (value instanceof IComponentInstance)
				{
					addObjectAttributeOverride((IComponentInstance) value, inCommander);
					return;
				}
			}
			else if (value instanceof String)
			{
				attrStringValue = myAttribute.getFilteredStringValue();
			}
		}
		// An IMXMLItem of neither handled kind, or a non-String value, leaves this null and emits
		// nothing.
		if (attrStringValue != null)
		{
			inCommander.addAttributeOverride(myHostComponent, myAttribute.getName().getName(), 
				attrStringValue);
		}
	}
	
	private void addObjectAttributeOverride(IComponentInstance inObjectAttr, DesignCommander inCommander)
	{
		IMXMLItem componentBlock = new NullMXMLItem();
		// The block's parent is the host component, and its ID ties the walked instance to the
		// object override sent after the block closes.
		String blockID = inCommander.beginComponentBlock(componentBlock, IMXMLConstants.emptyString, myHostComponent);		
		myModelWalker.visitMXMLItem(inObjectAttr, componentBlock);
		inCommander.endComponentBlock(componentBlock, IMXMLConstants.emptyString);
		inCommander.addObjectAttributeOverride(myHostComponent, myAttribute.getName().getName(), blockID);
	}
}
