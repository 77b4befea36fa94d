package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 *	Base class for MXMLItem objects used only within the model. No
 *  code outside of the model delete's MXML DOM elements directly, 
 *  rather, the DOM elements are deleted using the model services.
 */
public interface IMXMLItem {
	

	/**
	 * returns a short description of the item. For a design model, in a popup.
	 * May return null;
	 */
	public String toString();
	/**
	 * 
	 * Returns a short (~20 char)description of the item. 
	 * May return null.
	 */
	public String toShortString();
	/**
	 * returns a 'screenful' of text describing the item.
	 */
	public String toDisplayString();
	/**
	 * Parent item in the DOM. There is no parent for the root.
	 */
	public IMXMLItem getParent();
	/**
	 * Qualified tag name of the item.
	 */
	public XMLName getName();
	/**
	 * @param item
	 * @return true if me and every parent up to but exclusive item
	 * is the only child of its parent. 
	 * This concept is used when deleting items.
	 */
	public boolean isAncestorOf(IMXMLItem item);
	
	/**
	 * @return true if this object is the source text from this MXMLModel instance.
	 * returns false if we are an element in the DOM that has been deleted.
	 */
	public boolean isValid(); 
	
	/**
	 * remove this item from its parent
	 */
	public void remove() throws ModelEditException;

	/**
	 *	@return List of IMXMLItem's
	 */
	public List getChildren();

	/**
	 * True when getChildren would return a non-empty list.
	 */
	public boolean hasChildren();
	/**
	 * not declared in fragment
	 */
	public boolean isEditable();
	
	/**
	 * Model that owns this item.
	 */
	public IMXMLModel getModel();

	public IMXMLItem getNextSibling();
	public IMXMLItem getPrevSibling();
	/**
	 * Source tag backing this item.
	 */
	public ITag getTag();
	/**
	 * Offset and length of the item in the model's source text.
	 */
	public int getOffset();
	public int getLength();
	
	/**
	 * NULL if not set
	 */
	public String getID(); 
	/**
	 * @throws ModelEditException 
	 */
	public void setID(String s) throws ModelEditException;
	
	/**
	 * @return true if item is an attribute of a tag, otherwise false
	 * returns false if item has children
	 */
	public boolean isAttribute();
	
	/**
	 * visit descendents in depth first/source maintianing order
	 */
	public void visit(IMXMLModel.IMXMLModelVisitor visitor);
	
	/**
	 * 
	 * @return property item for this item or null
	 */
	public IProperty getChildProperty(String name);
	
	/**
	 * 
	 * @return null or List of IMXMLItem's that are not properies
	 */
	public List getNonPropertyChildren();
	
	/**
	 * Takes a relationship code such as IModelPosition.positionBefore.
	 */
	IMXMLModel.IModelPosition getPosition(int relationship);

	/**
	 * Sibling navigation that skips property items.
	 */
	public IMXMLItem getNextNonPropertySibling();
	public IMXMLItem getPrevNonPropertySibling();


	public IMXMLItem getFirstNonPropertyChild();

	public IMXMLItem getLastNonPropertyChild();

	/**
	 * Children that are not attributes.
	 */
	public List getNonAttributeChildren();

	public boolean hasNonAttributeChildren();

	/**
	 * Whether the item is virtual, and the file and source it came from.
	 */
	public boolean isVirtual();
	public IFile getSourceFile();
	public String getSource();
	/**
	 * True when the item's class is, or derives from, baseClass.
	 */
	public boolean isInstanceOf(String baseClass);

	

}
