package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.List;

/**
 * A node of the design model tree, located in the document text by offset and length.
 */
public interface IDesignItem
{
    public boolean isValid();

    public void remove() throws ModelEditException;


    public XMLName getName();

    public IDesignItem getParentItem();

    public IDesignModel getDesignModel();

    public int getOffset();

    public int getLength();

    /**
     * Returns a shortened string representation of this item.
     */
    public String toShortString();

    /**
     * The relationship argument takes one of the IModelPosition position constants.
     */
    public IDesignModel.IModelPosition getPosition(int iRelationship);

    public void visit(IDesignModel.IDesignModelVisitor visitor);

    public IDesignItem getNextSibling();

    public IDesignItem getPrevSibling();

    /**
     * Used to test tree containment, for example to keep an item from being moved inside itself.
     */
    public boolean isAncestorOf(IDesignItem possibleChild);

    /*** AST node methods : */

    public List<? extends IDesignItem> getChildren();

    public boolean hasChildren();

    public boolean isEditable();

    public String toString();

    public String toDisplayString();

    public IDesignItem getFirstNonPropertyChild();

    public IDesignItem getLastNonPropertyChild();

    public IDesignItem getNextNonPropertySibling();

    public IDesignItem getPrevNonPropertySibling();

    /**
     * True if the item is a logical entity that does not represent an actual physical entity in the body of the
     * document.
     */
    public boolean isVirtual();

    /**
     * Returns the depth of the item in the hierarchy with '0' being the first level element.  
     */
	public int getDepth();

	/**
	 * Attribute-agnostic versions of getPrevNonPropertySibling().
	 */
	public IDesignItem getPrevNonAttributeSibling();

	/**
	 * Attribute-agnostic versions of getNextNonPropertySibling().
	 */
	public IDesignItem getNextNonAttributeSibling();

	/**
	 * Counterparts to the first and last non-property child lookups that ignore attributes
	 * instead.
	 */
	public IDesignItem getLastNonAttributeChild();

	public IDesignItem getFirstNonAttributeChild();
}
