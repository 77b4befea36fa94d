package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * This interface represents a child element in an editable MXML document. It
 * understands that the children of its component can be moved to this
 * parent, can be reparented to another parent, has some kind of parent,
 * and is associated with a language tag. It may have child elements.
 * 
 */
public interface IMXMLItem extends IDesignItem
{
	/**
	 * Returns the parent of this element, or null if this is the root of the tree.
	 */
	public IMXMLItem getParent();

	/**
	 * Return the <code>IMXMLModel</code> to which this item belongs.
	 * 
	 */
	public IMXMLModel getModel();

	/**
	 * Returns the text tag from the underlying MXML model, from which 
	 * this object is derived, or <b>null</b> for any virtual tags.
	 * 
	 */
	public ITag getTag();

	/**
	 * Gets the current value of the "id" attribute on this item's
	 * corresponding tag.  If the tag has no "id" attribute, returns null.
	 */
	public String getID();

	/**
	 * Sets the value of the "id" attribute for this element's XML tag.
	 * @param newValue
	 * 		The new value of the "id" attribute.  <b>Must</b> be
	 * 		unique within the containing translation unit.
	 * 
	 */
	public void setID(String newValue) throws ModelEditException;

	/**
	 * Returns an indication of how this name is derived from the creation
	 * context.
	 * 
	 */
	public boolean isAttribute();

	/**
	 * Finds the descendant (including self) for this <code>IItem</code> with the id attribute
	 * set to the <code>id</code> value provided.
	 * 
	 */
	public IMXMLItem findDescendantByID(String id);

	/**
	 * Returns a java.util.List of containing the <code>IDesignItem</code> children of i
	 * this <code>IDesignItem</code>. They are returned in order of declaration.
	 * 
	 */
	public List<? extends IMXMLItem> getChildren();

    /**
     * Returns the <code>IMXMLProperty</code> item for the given property <code>String</code>
     * in the given <code>IDesignItem</code>.  If the property does not exist for this item, <b>null</b> 
     * is returned.
     *  
     * Currently, this method should only be invoked for first level properties.
     * @param property
     * @return IMXMLProperty that corresponds to the property
     * 
     */
	  public IMXMLProperty getChildProperty(String property);
	  
	/**
	 * Returns a java.util.List of containing the <code>IDesignItem</code> children of this
	 * <code>IDesignItem</code> that are not <code>IMXMLProperty</code> objects. The items are
	 * returned in order of declaration.
	 * 
	 */
	public List<? extends IMXMLItem> getNonPropertyChildren();
	  
	/**
	 * Returns a java.util.List of containing the <code>IDesignItem</code> children of this
	 * <code>IDesignItem</code> that are not <code>IAttribute</code> objects or objects that
	 * evaporate during the compilation process. 
	 * 
	 */
	public List<? extends IMXMLItem> getNonAttributeChildren();
	  
	/**
	 * Returns a java.util.List of containing the <code>IDesignItem</code> children of this
	 * <code>IDesignItem</code> that are not <code>IAttribute</code> objects or objects that
	 * evaporate during the compilation process. The objects are sorted into document order.
	 * 
	 */
	public List<? extends IMXMLItem> getNonAttributeChildrenInDocumentOrder();

	/**
	 * If this item has children, returns true
	 * 
	 */
	public boolean hasNonAttributeChildren();

	/**
	 * Returns the IFile that this item's source comes from.  For example, the
	 * MXMLProperty for the "label" property in the following tag would return
	 *
	 * <TT>
	 * &lt;t:TitleWindow .../>
	 * </TT>
	 * 
	 * the swc file containing the TitleWindow component if it was not defined
	 * in the file being edited, or the configuration file if that is where it
	 * was defined (SWCItemAdapter.getSourceFile()). If the item or its parent 
	 * are in the main file, returns the source file for the document (return
	 * the IFile whose contents are given by getTag().getDocument()
	 *  ({@link com.adobe.flexbuilder.codemodel.internal.common.TextTagAdapter}).
	 * 
	 */
	public IFile getSourceFile();

	/**
	 * Returns a unique identification type of string that represents this 
	 * symbol's Source. This String can be used to compare and contrast the
	 * item's source with other items to indicate origination results.  
	 * 
	 * Simplest form should return a constant string like "markup" or "config" 
	 * rather than a full file path.
	 * 
	 * This is temporary, and should be removed and more formally indicated.
	 */
	public String getSource();

	/**
	 * Does this object is or inherit from the provided class?
	 * 
	 */
	public boolean isInstanceOf(String packageName);

	  
	/**
	 * Visits itself and recursively visits the non attribute children.
	 * 
	 */
	public void visitNonAttributes(IMXMLItem.IDesignModelPreVisitor holder);
	
	/**
	 * An object that understands how to visit non attribute children of an
	 * IDesignItem.
	 * 
	 */
	public interface IDesignModelPreVisitor
	{
		/**
		 * Notifies the caller of a non attribute design item.
		 * 
		 */
		public void preVisit(IDesignItem item);

	}  
}
