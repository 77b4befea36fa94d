package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * General representation of any element in the ADT Abstract Syntax Tree. 
 * This Abstract Syntax Tree is an abstract view on the set of *.mxml files,
 * which are included from a particular root file using the &lt;mx:Include /&gt;
 * mechanism.
 *
 */
public interface IBaseMXMLItemPrivate extends IBaseMXMLItem 
{

	/**
	 * Make some reasonable guesses about the unique Qname
	 * @throws ModelEditException if it's impossible
	 */
	void ensureQNameOK() throws ModelEditException;

	/**
	 * Check for an Id. The instance will check whether above or next to it there
	 * is an element with this Id.
	 * 
	 * @param targetId
	 * @return true if ID is present
	 */
	boolean containsID(String targetId);

	/**
	 * Item that overrides the one with the given source id, if any.
	 */
	public IBaseMXMLItem getOverriddenItem(String sourceId);

	/**
	 * Called after a state rename so references to oldName are updated to newName.
	 */
	public void postProcessStateNameChange(String oldName, String newName) throws ModelEditException;

}
