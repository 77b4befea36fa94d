package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.Collection;

/**
 * This interface has many things in common with an IDeclarationItem. 
 * It is not clear that they need to be separated. They only differ in one 
 * one significant area. Neaither can I really decide which of the two classes is the
 * most performant. I suspect that IMixedContentTag is probably better since the only
 * reason they are separated is really to deal with declarations that are 
 * really a part of a larger localname that is upposed to be contiguous. 
 * 
 * The is a combination of both the IDeclarationItem and the IDataItem. This is different
 * in that the DataItem contains a scalar string that is supposed to describe the
 * entlire data wrapped in this item. I suspect that we will have to make a note the users
 * of IDeclarationItem to ensure they are always dealing with valid data.
 * 
 * AHHH!. That means on a model parse, and invalid state, we are going to have to rebuild
 * the model all over again and synchronize the attributes on an Attribute change.
 * 
 */

public interface IMixedContentTag extends IMixedContentHost, IMixedContentItem
{
	/**
	 * Returns the value of the named attribute on this tag, or null if the tag has no such
	 * attribute.
	 */
	public String getAttributeValue(String name);
	
	/**
	 * Returns all attributes of this tag as IAttribute items.
	 */
	public Collection<IAttribute> getAllAttributes();
	
	/**
	 * Sets the named attribute in the source; this fails with ModelEditException if the edit
	 * cannot be made.
	 */
	public void setAttribute(String name, String value) throws ModelEditException;
	
	/**
	 * Removes the named attribute from the tag.
	 */
	public void removeAttribute(String name) throws ModelEditException;
}
