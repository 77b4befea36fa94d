/*
 * Base class for nodes of the design model tree: each item holds its parent link and name, and
 * finds its model, offset and context by walking up the parent chain when it has none of its own.
 * Edits are bracketed by beginEdit and endEdit, which forward to the owning model. Offsets, end
 * index and span are built from the abstract doGetOffset plus getLength. Navigation helpers pick
 * children and siblings in two ways: skipping properties and private attributes in getChildren, or
 * using getNonAttributeChildrenInDocumentOrder. toString2 builds a short debug label by testing
 * the item's interfaces in a fixed order.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IAttribute;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDataElement;
import com.adobe.flexbuilder.mxmlmodel.IDeclarations;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentString;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentTag;
import com.adobe.flexbuilder.mxmlmodel.IOtherTag;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.MXMLBuilder;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DesignItem implements IDesignItem
{
    /**
     * Opens an edit on the owning model, if any, before checking validity; a caller that gets no
     * exception must later call endEdit to balance it. Items with no model are only checked for
     * validity.
     */
    public void beginEdit() throws ModelEditException
    {
        DesignModel model = getDesignModel();
        if (model != null)
        {
        	assert isContainedInModel(model);
        	model.beginEdit();
        }

        if (!isValid())
        {
        	// Closes the edit opened above so the model's begin/end count stays balanced before
        	// throwing.
        	if (model != null)
        		model.endEdit();
        	throw new ModelEditException("Item is not valid");
        }
    }
    
    /**
     * Returns true if "this" item is really in the given model.
     */
    private boolean isContainedInModel(DesignModel model)
    {
    	// Direct membership is the normal case; otherwise an attribute counts if its parent tag is
    	// in that tag's model and the tag's lookup by this item's name returns this very object. A
    	// detached attribute that was replaced by another with the same name therefore fails.
    	if (model.contains(this))
    		return true;
    	
		if (this instanceof IAttribute)
		{
			// The cast requires an attribute's parent to be a Tag.
			Tag parent = (Tag)this.parent;
			if (parent.getModel().contains(parent))
			{
				if (this == parent.getAttribute(getName()))
					return true;
			}
		}

		return false;
    }

    public void endEdit()
    {
        DesignModel model = getDesignModel();
        if (model != null)
        	model.endEdit();
    }
    
	/**
	 * Null only for a root or a detached item; set through setParent.
	 */
	public DesignItem parent = null;

    /**
     * Recursive: a root has depth 0 and a child of a root has depth 1.
     */
    public int getDepth()
    {
    	if (parent == null)
    		return 0;
    	return 1+parent.getDepth();
    }

    public IDesignItem getParentItem()
    {
        return parent;
    }

	/**
	 * When null, the model comes from the nearest ancestor that has one.
	 */
	protected DesignModel myModel = null;
	
    /**
     * A subtree with no model anywhere up its parent chain yields null.
     */
    public DesignModel getDesignModel()
    {
		if (myModel != null)
		{
			return myModel;
		}
		else if (parent != null)
		{
    		return parent.getDesignModel();
		}
		else
			return null;
    }
    
	/**
	 * When false the item has no text of its own and reports its parent's offset, or 0 at a root.
	 */
	public boolean inModelText = true;
	
	public abstract int doGetOffset();
    public int getOffset()
	{
		if (inModelText)
			return doGetOffset();
		else if (parent != null)
			return parent.getOffset();
		else
			return 0;
	}


    /**
     * Fallback order: the model's context, then the builder's current context, then a new child
     * context from Tag.
     */
    public IDesignModelContext getContext()
    {
    	IDesignModel model = getDesignModel();
		if (model != null)
	    	return model.getContext();
		
		IDesignModelContext result = MXMLBuilder.getContext();
		if (result != null)
			return result;
		
        return (Tag.getNewChildContext());
    }

    /**
     * Exclusive end: offset 10 and length 5 give 15.
     */
    public int getEndIndex()
    {
        return getOffset() + getLength();
    }
    
    // If we are inserting at the end of the item, where tag starts (not after opening tag)
    public int getInsertionOffset()
    {
    	return getOffset();
    }
    /**
     * Inclusive span: offset 10 and length 5 give 10 to 14.
     */
    public DesignModel.TwoInts getSpan()
    {
        return new DesignModel.TwoInts(getOffset(), getEndIndex() - 1);
    }

	private XMLName name;
	
    public XMLName getName()
    {
        return name;
    }
    
    public void setName(XMLName name)
    {
        this.name = name;
    }
    

    public void doSetName(XMLName name)
    {
        this.name = name;
    }

    /**
     * A non-null parent must be a DesignItem or the cast throws ClassCastException; null detaches
     * the item.
     */
    public void setParent(IDesignItem parent)
    {
        this.parent = (DesignItem)parent;
    }

	/**
	 * The base version ignores the indent.
	 */
	public String toString(String indent)
	{
		return super.toString();
	}
	
	public String toString()
	{
		return toString(IMXMLConstants.emptyString);
	}
	
    /**
     * Shared by every item that keeps the default getChildren, so it must never be modified.
     */
    protected static List<IDesignItem> emptyList = new ArrayList<IDesignItem>();
    /**
     * Returns the first child that is neither a property nor a private attribute, or null when
     * every child is one of those.
     */
    public IDesignItem getFirstNonPropertyChild()
    {
        Iterator iterator = getChildren().iterator();
        while (iterator.hasNext())
        {
            IDesignItem child = (IDesignItem)iterator.next();
            if (!((child instanceof IProperty) || (child instanceof IPrivateAttribute)))
                return child;
        }
        return null;
    }
    
    /**
     * Skips properties and private attributes from the end and returns the last real child, or
     * null when there is none.
     */
    public IDesignItem getLastNonPropertyChild()
    {
        List<? extends IDesignItem> children = getChildren();
        if (children != null)
        {
            for (int i = children.size() - 1; i >= 0; i--)
            {
                IDesignItem lastChild = children.get(i);
                if (!((lastChild instanceof IProperty) || (lastChild instanceof IPrivateAttribute)))
                    return lastChild;
            }
        }

        return null;
    }

    /**
     * Return the next sibling for the item.
     * The next sibling is the next non-property element which follows this one in document
     * order
     */
    public IDesignItem getNextNonPropertySibling()
    {
		// Scans the parent's children; after meeting this item, returns the first later child that
		// is not a property or private attribute. With children [P1, A, P2, B], where P are
		// properties, A gives B; a last item or one not in the list gives null.
		IDesignItem parent = getParentItem();
		if (parent != null)
		{
			List<? extends IDesignItem> siblings = parent.getChildren();
			if (siblings != null)
			{
				boolean returnNext = false;
				for (Iterator<? extends IDesignItem> iter = siblings.iterator(); iter.hasNext();)
				{
					IDesignItem next = iter.next();
					if (returnNext)
					{
						if (!((next instanceof IProperty) || (next instanceof IPrivateAttribute)))
							return next;
					}
					else
					{
						if (next == this)
							returnNext = true;
					}
				}
			}
		}
		
		return null;
    }

    /**
     * Return the prev sibling for the item.
     * The prev sibling is the previous non-property element which precedes this one in document
     * order
     */
    public IDesignItem getPrevNonPropertySibling()
    {
        // Remembers the last non-property child seen before reaching this item. With [B, P1, A], A
        // gives B; a first real child, or an item not in the list, gives null.
        IDesignItem parent = getParentItem();
		if (parent != null)
		{
			List<? extends IDesignItem> siblings = parent.getChildren();
			if (siblings != null)
			{
				IDesignItem prevItem = null;
				for (Iterator<? extends IDesignItem> iter = siblings.iterator(); iter.hasNext();)
				{
					IDesignItem next = iter.next();
					if (next == this)
						return prevItem;
					if (!((next instanceof IProperty) || (next instanceof IPrivateAttribute)))
						prevItem = next;
				}
			}
		}
		
        return null;
    }

	public IDesignItem getPrevSibling() {
		return null;
	}

	public IDesignItem getNextSibling() {
		return null;
	}

	public int indexOf(IDesignItem item) {
		assert(false);
		return 0;
	}

	public IDesignItem itemAt(int index) {
		assert(false);
		return null;
	}


	public List<? extends IDesignItem> getChildren()
	{
		return emptyList;
	}

	public boolean isVirtual()
	{
		return false;
	}

    /**
     * Pairs this item with the relationship code; the meaning of the code is left to
     * DesignModelPosition.
     */
    public IDesignModel.IModelPosition getPosition(int relationship)
    {
        return new DesignModel.DesignModelPosition(this, relationship);
    }


	public boolean sanityCheck()
	{
		return true;
	}

	/**
	 * Requires both the item to be valid and its model to allow edits.
	 */
	public boolean isEditable()
	{
		if (isValid() && getDesignModel().isEditable())
			return true;
		else
			return false;
	}

	public void visit(IDesignModel.IDesignModelVisitor visitor)
	{
		ModelUtils.visit(this, visitor);
	}

	
	public String toDisplayString()
	{
		return ModelUtils.toDisplayString(this);
	}
	
    /**
     * Collapses each whitespace run to one space, then cuts to 10 characters plus "...": "Hello
     * big world" becomes "Hello big world" (15 chars), then "Hello big ...".
     */
    private static String shortString(String str)
    {
    	if (str == null)
    		return IMXMLConstants.emptyString;
    	
    	str = str.replaceAll("\\s+", " ");
    	if (str.length() > 10)
    		return str.substring(0, 10)+"...";
    	else
    		return str;
    }
    
    /**
     * These overloads are chosen at compile time by the casts in toString2; each gives one kind of
     * item its label.
     */
    private static String toString2(IArray item)
    {
    	return "Array("+item.size()+" items)";
    }
    
    private static String toString2(IProperty item)
    {
    	return "Property "+item.getName().getName();
    }
    
    private static String toString2Basic(IDesignItem item)
    {
    	return item.getName().getName();
    }
    
    private static String toString2(IComponentInstance item)
    {
    	return toString2Basic(item);
    }
    
    private static String toString2(IData item)
    {
    	return toString2Basic(item);
    }

    private static String toString2(IDataElement item)
    {
    	return toString2Basic(item)+"(DataElement)";
    }

    private static String toString2(IDeclarations item)
    {
    	return toString2Basic(item);
    }

    private static String toString2(IOtherTag item)
    {
        return toString2Basic(item);
    }
    
    private static String toString2(IMixedContentTag item)
    {
        return toString2Basic(item);
    }
    
    private static String toString2(IStringData item)
    {
    	return "String("+shortString(item.getStringData())+")";
    }
    
    private static String toString2(IMixedContentString item)
    {
        return "String("+shortString(item.getStringData())+")";
    }
    
    private static String toString2(IStyle item)
    {
    	return toString2Basic(item);
    }
    
    /**
     * Reuses the property format, so a style property prints as "Property <name>".
     */
    private static String toString2(IStyleProperty item)
    {
    	return toString2((IProperty)item);
    }
    
    private static String toString2(IStyleRule item)
    {
    	return toString2Basic(item);
    }
    
    private static String toString2(IUnknownTag item)
    {
    	return toString2Basic(item)+"(Unknown)";
    }
    
    /**
     * For an item that implements several of these interfaces, the first matching test wins, so
     * the order sets the label; IStringData is tested before IData. An item matching none stays
     * "???".
     */
    public String toString2()
    {
    	String result = "???";
    	if (this instanceof IArray)
    		result = toString2((IArray)this);
    	else if (this instanceof IProperty)
    		result = toString2((IProperty)this);
    	else if (this instanceof IComponentInstance)
    		result = toString2((IComponentInstance)this);
    	else if (this instanceof IStringData)
    		result = toString2((IStringData)this);
    	else if (this instanceof IData)
    		result = toString2((IData)this);
    	else if (this instanceof IDataElement)
    		result = toString2((IDataElement)this);
    	else if (this instanceof IDeclarations)
    		result = toString2((IDeclarations)this);
    	else if (this instanceof IOtherTag)
    		result = toString2((IOtherTag)this);
    	else if (this instanceof IStyle)
    		result = toString2((IStyle)this);
    	else if (this instanceof IStyleProperty)
    		result = toString2((IStyleProperty)this);
    	else if (this instanceof IStyleRule)
    		result = toString2((IStyleRule)this);
    	else if (this instanceof IUnknownTag)
    		result = toString2((IUnknownTag)this);
    	else if (this instanceof IMixedContentString)
    		result = toString2((IMixedContentString)this);
    	else if (this instanceof IMixedContentTag)
    		result = toString2((IMixedContentTag)this);
    		
    	// Non-property MXML items with a non-empty id get it appended: a component "Button" with
    	// id "ok" prints as "Button 'ok'".
    	if (!(this instanceof IProperty) && (this instanceof IMXMLItem))
    	{
    		String id = ((IMXMLItem)this).getID();
        	if ((id != null) && (!id.equals(IMXMLConstants.emptyString)))
        		result += " '"+id+"'";
    	}
    	
    	return result;
    }

	public List<? extends IMXMLItem> getNonAttributeChildrenInDocumentOrder()
	{
		assert(false);
		return null;
	}

    /**
     * The loop body returns at once, so this yields the first element or null. It relies on a
     * subclass overriding getNonAttributeChildrenInDocumentOrder to return a non-null list.
     */
    public IDesignItem getFirstNonAttributeChild()
    {
        Iterator iterator = getNonAttributeChildrenInDocumentOrder().iterator();
        while (iterator.hasNext())
        {
            return (IDesignItem)iterator.next();
        }
        return null;
    }
    
    /**
     * Last element of the document-order list, or null when the list is null or empty.
     */
    public IDesignItem getLastNonAttributeChild()
    {
        List<? extends IDesignItem> children = getNonAttributeChildrenInDocumentOrder();
        if ((children != null) && (children.size() > 0))
        {
            return (children.get(children.size() - 1));
        }

        return null;
    }

    /**
     * Return the next sibling for the item.
     * The next sibling is the next element which follows this one in document
     * order
     */
    public IDesignItem getNextNonAttributeSibling()
    {
		// The parent must be a DesignItem for the cast; returns the element right after this one
		// in the parent's document-order list, with no filtering, or null if this is last or
		// absent.
		IDesignItem parent = getParentItem();
		if (parent != null)
		{
			List<? extends IDesignItem> siblings = ((DesignItem)parent).getNonAttributeChildrenInDocumentOrder();
			if (siblings != null)
			{
				boolean returnNext = false;
				for (Iterator<? extends IDesignItem> iter = siblings.iterator(); iter.hasNext();)
				{
					IDesignItem next = iter.next();
					if (returnNext)
					{
						return next;
					}
					else
					{
						if (next == this)
							returnNext = true;
					}
				}
			}
		}
		
		return null;
    }

    /**
     * Return the prev sibling for the item.
     * The prev sibling is the previous element which precedes this one in document
     * order
     */
    public IDesignItem getPrevNonAttributeSibling()
    {
        // Returns the element right before this one, or null if this is first or not in the list.
        IDesignItem parent = getParentItem();
		if (parent != null)
		{
			List<? extends IDesignItem> siblings = ((DesignItem)parent).getNonAttributeChildrenInDocumentOrder();
			if (siblings != null)
			{
				IDesignItem prevItem = null;
				for (Iterator<? extends IDesignItem> iter = siblings.iterator(); iter.hasNext();)
				{
					IDesignItem next = iter.next();
					if (next == this)
						return prevItem;
					prevItem = next;
				}
			}
		}
		
        return null;
    }
}
