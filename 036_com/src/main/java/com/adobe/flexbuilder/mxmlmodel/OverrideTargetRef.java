package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Subclass of ItemRefs for an override target.  Without a binding expression
 * the target is the component that owns the enclosing state.
 */
class OverrideTargetRef extends ItemRef
{

	public OverrideTargetRef(
			IComponentInstance host,
			String property)
	{
		super(host, property);
	}

	/**
	 * An empty or missing binding expression means the target is the component that owns the
	 * enclosing state.
	 */
	public IMXMLItem getItem()
	{
		String expr = getBindingExpression();
		if( expr != null && !expr.equals( IMXMLConstants.emptyString ) )
		{
			return super.getItem();
		}
		else
		{
			return getOwningComponent();
		}
	}
	
	public void setItem( IMXMLItem item ) throws ModelEditException
	{		
		// Targeting the owning component is stored as no property at all, so any existing target
		// property is removed.
		if( item == getOwningComponent() )
		{
			// is there already something there to get rid of?
			IProperty propertyNode = myHost.getProperty( myProperty );
			if( propertyNode != null )
			{
				propertyNode.remove();
			}
		}
		else
		{
			// handles moving an item to be a target
			super.setItem( item );
		}
	}	

	/**
	 * This walks up to the nearest IState, steps past it, then up to the next component instance.
	 * It returns null when either is missing.
	 */
	public IComponentInstance getOwningComponent()
	{
		IMXMLItem parent = myHost.getParent();
		while( parent != null && !( parent instanceof IState ) )
			parent = parent.getParent();

		if( parent != null )
			parent = parent.getParent();

		while( parent != null && !( parent instanceof IComponentInstance ) )
			parent = parent.getParent();

		return (IComponentInstance)parent;
	}
}
