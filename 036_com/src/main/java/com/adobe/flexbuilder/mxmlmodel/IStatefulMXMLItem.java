package com.adobe.flexbuilder.mxmlmodel;

/**
 * A state-aware view of an item; getBaseItem gives the underlying item that does not depend on
 * state.
 */
public interface IStatefulMXMLItem extends IMXMLItem 
{

	/**
	 * Returns the non-stateful base item for this component.
	 */
	public abstract IBaseMXMLItem getBaseItem();

}
