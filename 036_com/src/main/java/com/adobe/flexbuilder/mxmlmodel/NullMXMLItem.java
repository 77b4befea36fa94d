/*
 * Implements every IMXMLItem query as a fixed answer: null for objects, false for flags, zero for
 * numbers, and a shared empty list or shared name where a value is wanted. Edits such as remove
 * and setID and both visit methods do nothing. isNull is the single method that returns true,
 * which lets code recognise this object, and NullComponentInstance inherits all of this behavior.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * The null <code>IMXMLItem</code> object.
 * <p>This class implements the null design pattern. Use it instead of returning null for any methods
 * on all kinds of <code>IMXMLItem</code> objects.
 */
public class NullMXMLItem implements IMXMLItem 
{
    public String toShortString()
    {
        return null;
    }
    
    public String toDisplayString()
    {
        return null;
    }
    
    public IMXMLItem getParent()
    {
        return null;
    }
    
    /**
     * One XMLName built from the empty constant is shared by every null item, so getName never
     * returns null and callers can read its parts without a check.
     */
    private static XMLName name = new XMLName( IMXMLConstants.emptyString, IMXMLConstants.emptyString );

	public XMLName getName()
	{
		return name; 
	}

    public boolean isAncestorOf( IDesignItem item )
    {
        return false;
    }

    public boolean isValid()
    {
        return false;
    }

	public void remove() throws ModelEditException
	{
		// do nothing
	}

	/**
	 * getChildren returns null, while the non-property and non-attribute child getters further
	 * down return the shared empty list; callers must handle both forms.
	 */
	public List<? extends IMXMLItem> getChildren() 
	{
		return null;
	}

	public boolean hasChildren() 
	{
		return false;
	}

	public boolean isEditable() 
	{
		return false;
	}

	public IMXMLModel getModel() 
	{
		return null;
	}

	public IDesignItem getNextSibling() 
	{
		return null;
	}

	public IDesignItem getPrevSibling() 
	{
		return null;
	}

	public ITag getTag() 
	{
		return null;
	}

	/**
	 * Offset, length and depth are all zero, so range checks built on offset and length see a
	 * zero-length item at position zero.
	 */
	public int getOffset() 
	{
		return 0;
	}

	public String getID() 
	{
		return null;
	}

	public void setID(String id) throws ModelEditException 
	{ 
		//do nothing
	}

	public boolean isAttribute() 
	{
		return false;
	}

	/**
	 * Neither this method nor visitNonAttributes calls back into the visitor, so walking a null
	 * item visits nothing.
	 */
	public void visit( IDesignModel.IDesignModelVisitor visitor )
    {
    }
	
	public boolean isNull()
	{
		return true;
	}

    public IMXMLProperty getChildProperty(String propertyName)
    {
        return null;
    }

    public IMXMLItem findDescendantByID(String id)
    {
        return null;
    }
    
    /**
     * Static and shared by every null item and by all three list getters that return it, so it is
     * the same object each time and anything added to it would show up in all of them.
     */
    private static List<IMXMLItem> emptyList = new ArrayList<IMXMLItem>();
    
    public List<? extends IMXMLItem> getNonPropertyChildren()
    {
        return emptyList;
    }

    public IDesignModel.IModelPosition getPosition( int offset )
    {
        return null;
    }

    public IMXMLItem getFirstChild()
    {
        return null;
    }

    public IMXMLItem getLastChild()
    {
        return null;
    }

    public IDesignItem getNextNonPropertySibling()
    {
        return null;
    }

    public IDesignItem getPrevNonPropertySibling()
    {
        return null;
    }

    public void visitNonAttributes(IMXMLItem.IDesignModelPreVisitor visitor)
    {
    }

    public IDesignItem getFirstNonPropertyChild()
    {
        return null;
    }

    public IDesignItem getLastNonPropertyChild()
    {
        return null;
    }

    public List<? extends IMXMLItem> getNonAttributeChildren()
    {
        return emptyList;
    }
    
    public List<? extends IMXMLItem> getNonAttributeChildrenInDocumentOrder()
    {
        return emptyList;
    }    

    public boolean hasNonAttributeChildren()
    {
        return false;
    }

    public boolean isVirtual()
    {
        return false;
    }

    public IFile getSourceFile()
    {
        return null;
    }

    public String getSource()
    {
        return null;
    }

    /**
     * Matches no class name, so type tests on a null item fail for every class.
     */
    public boolean isInstanceOf( String fullyQualifiedClassName )
    {
        return false;
    }

    public int getLength()
    {
        return 0;
    }

    public IDesignModel getDesignModel()
    {
        return null;
    }

    public IDesignItem getParentItem()
    {
        return null;
    }

    public int getDepth()
    {
        return 0;
    }

    public IDesignItem getFirstNonAttributeChild()
    {
        return null;
    }

    public IDesignItem getLastNonAttributeChild()
    {
        return null;
    }

    public IDesignItem getNextNonAttributeSibling()
    {
        return null;
    }

    public IDesignItem getPrevNonAttributeSibling()
    {
        return null;
    }
}
