package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

/**
 * An override that inserts an item at a position relative to another item. The int position codes
 * pair with the string forms, for example positionAfter (1) with "after".
 */
public interface IAddChild extends IOverride {
	public static final int positionBefore = 0;
	public static final int positionAfter = 1;
	public static final int positionFirstChild = 2;
	public static final int positionLastChild = 3;
	
	public static final String strBefore = "before";
	public static final String strAfter = "after";
	public static final String strFirstChild = "firstChild";
	public static final String strLastChild = "lastChild";
	
	// the item that we are inserting around, or null for firstChild/lastChild
	public IItemRef getRelativeTo();
	
	/**
	 * @return positionBefore, positionAfter, positionFirstChild, or positionLastChild
	 */
	public int getPosition();
	
	/**
	 * @param position positionBefore, positionAfter, positionFirstChild, or positionLastChild
	 */
	public void setPosition(int position) throws ModelEditException;
	
	// the item that we are inserting, which can be null (resolution deferred)
	public IMXMLItem getTargetDefinition();
	
	/**
	 * create and return a StaticPropertyReference that can receive our targetDefinition
	 */
	public IProperty createEmptyTargetDefinition() throws ModelEditException;
	
	// the item that we are inserting into. may be null.
	public IItemRef getTarget();

	/**
	 * Creates a new component as the target definition, using mode as an IMXMLModel insertion
	 * mode.
	 */
	public IComponentInstance newTargetDefinition(XMLName name, int mode)
		throws ModelEditException;

	/**
	 * Creation policy of the inserted item, as held in the DOM.
	 */
	public String getCreationPolicy();

	public void setCreationPolicy(String policy) throws ModelEditException;
}
