package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

public interface IItemRef
{

	/**
	 * The binding can be set and still name no existing item, so check this before relying on
	 * getItem().
	 */
	public boolean exists();

	/**
	 * @return the bindingExpression
	 */
	public String getBindingExpression();


	/**
	 * Get the ID of the referenced item.
	 * @return the ID
	 */
	public String getID();

	/**
	 * Get the item, if any, to which this reference points.
	 * @return the referenced item, or null if none exists
	 */
	public IMXMLItem getItem();


	/**
	 * Set the binding expression that this reference stores.
	 * @param bindingExpression the new binding expression
	 * @throws ModelEditException 
	 */
	public void setBindingExpression(final String bindingExpression) throws ModelEditException;
	
	
	/**
	 * Setting the item rewrites the stored binding expression rather than holding the item itself.
	 */
	public void setItem(IMXMLItem item)
		throws ModelEditException;

}
