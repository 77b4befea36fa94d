/*
 * A Tag that can hold character data: alongside its attributes it keeps one ordered content list
 * of text runs and child tags. The non-attribute views return that list directly, while
 * getChildren and getChildrenInDocumentOrder build a new list with content followed by attributes.
 * New children are created through MixedContent's static helpers, which call back into doAdd and
 * doAddItem here. insertText serializes the whole tag with toXML, writes it at getOffsetToInsert,
 * and then adjusts the ranges that toXML computed from position 0.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.IXMLConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MixedContentTag extends Tag implements IMixedContentTag, IMixedContentHost
{
	/**
	 * This overload does not set the parent; doAddElement sets it after calling it.
	 */
	@Override
	public void doAddItem(MXMLItem item)
	{
		assert item instanceof IMixedContentItem;
		content.add((IMixedContentItem) item);
	}
	
	public IMixedContentString doAddString(String string)
	{
		return MixedContent.doAddString(string, content, this);
	}

	@Override
	void doRemoveChild(MXMLItem child)
	{
		assert(content.contains(child));
		content.remove(child);
	}

	@Override
	void doAddItem(MXMLItem item, MXMLItem before)
	{
		if (before == null)
			content.add((IMixedContentItem) item);
		else
		{
			int index = content.indexOf(before);
			content.add(index, (IMixedContentItem) item);
		}
		item.setParent(this);
	}

	@Override
	void doAddElement(MXMLItem newItem, MXMLItem before)
	{
		assert before == null;
		assert newItem instanceof MixedContentTag;
		doAddItem(newItem);
		newItem.setParent(this);
	}
	
	private List<? extends IMXMLItem> getAllChildren()
	{
		// Content comes before attributes whatever their places in the document, and the list is
		// rebuilt on every call.
		List<IMXMLItem> result = new ArrayList<IMXMLItem>();
		result.addAll(content);
		result.addAll(getAttributeCollection());
		return result;
	}
	
	@Override
	void disconnectElement(Tag tag)
	{
		// The tag is told it is disconnecting before it is removed from the list.
		tag.disconnecting();
		assert(content.contains(tag));
		content.remove(tag);
	}

	public List<? extends IMXMLItem> getChildren()
	{
		return getAllChildren();
	}
	
	@Override
	public List<? extends IMXMLItem> getNonAttributeChildrenInDocumentOrder()
	{
		return content;
	}
	
	public List<? extends IMXMLItem> getChildrenInDocumentOrder()
	{
		return getAllChildren();
	}
	
	public List<? extends IMXMLItem> getNonAttributeChildren2()
	{
		return content;
	}

	public void visitNonAttributes(IMXMLItem.IDesignModelPreVisitor visitor)
	{
		// Visits this tag, then each content item in order; attributes are not visited.
		visitor.preVisit(this);
		for (int i = 0, numChildren = content.size(); i < numChildren; i++)
		{
			content.get(i).visitNonAttributes(visitor);
		}
	}
	
    public boolean hasChild(IMXMLItem item)
    {
        // The argument is ignored; any content or attribute makes this true.
        if (content.size() > 0 || hasAttributes())
        	return true;
        return false;
    }

	public boolean hasVirtualChildren()
	{
		return false;
	}

	@Override
    public String toString()
    {
        return super.toString();
    }
    
	@Override
    public String toShortString()
    {
    	return super.toShortString();
    }

    @Override
	public boolean supportsIncludeExcludeAttributes()
	{
		return false;
	}

	@Override
	void adjust(int offset, int numDeleted, int numAdded, int max)
	{
		super.adjust(offset, numDeleted, numAdded, max);
		if (!getUnderConstruction() && inModelText)
		{
			// Goes through getChildren, so attributes are shifted along with the content items.
			for (IMXMLItem item : getChildren())
			{
				((MXMLItem)item).adjust(offset, numDeleted, numAdded, max);
			}
		}
	}
	
	@Override
	public String toXML()
	{
		StringBuilder result = new StringBuilder();
		// Serializes from position 0 with no added whitespace, so child ranges set by toXML count
		// from the start of the string.
		toXML(result, 0, false);
		return result.toString();
	}
	
	@Override
	void insertText(String text, int insertPosition)
	{
		assert text == null;
		assert insertPosition == -1;
		int offset = MixedContent.getOffsetToInsert(this);
		getMXMLModel().doTextEdit(offset, 0, toXML());
		// toXML gave ranges relative to position 0; this adjust is called as though offset
		// characters were inserted at 0, so the ranges are adjusted to where the text now sits in
		// the document.
		adjust(0, 0, offset, Integer.MAX_VALUE);
		setHasText(true);
	}

    public IDesignItem getNextSibling()
    {
        return ModelUtils.getNextSibling(parent.getChildren().iterator(), this);
    }
 
	public IDesignItem getPrevSibling()
    {
        return ModelUtils.getPrevSibling(parent.getChildren().iterator(), this);
    }

	@Override
	boolean canHaveCharacterData()
	{
		return true;
	}
	
    public List<? extends IMixedContentItem> getMixedContentChildren()
    {
        return content;
    }

	public IMixedContentString newChildString(String name, IDesignModel.IModelPosition position) throws ModelEditException
	{
		// Ensures separate open and close tags here; the tag helper does this itself.
		ensureHasOpenAndClose();
		return MixedContent.newChildString(this, name, position);
	}

	public IMixedContentTag newChildTag(String name, IDesignModel.IModelPosition position) throws ModelEditException
	{
		return MixedContent.newChildTag(this, name, position);
	}
	
    public void removeAttribute(String name) throws ModelEditException
    {
    	IMXMLProperty attribute = getAttribute(name);
    	if (attribute != null)
    		attribute.remove();
    }

	public String shortDescription()
	{
		StringBuilder result = new StringBuilder();
		result.append(getName().getName());

		String id = getID();
		if (id != null)
		{
			result.append(" "); //$NON-NLS-1$
			result.append(id);
		}

		return result.toString();
	}

	public String getAttributeValue(String name)
	{
		// A missing attribute gives the empty string instead of null.
		String result = super.getAttributeStringValue(name);
		if (result != null)
		{
			return result;
		}
		return IXMLConstants.emptyString;
	}

	public Collection<IAttribute> getAllAttributes()
	{
		// Callers get a read-only view of the public attributes.
		return Collections.unmodifiableCollection(getPublicAttributes());
	}

	@Override
	boolean doSanityCheck(String text)
	{
		super.doSanityCheck(text);
		if (isValid() && !getUnderConstruction() && inModelText)
		{
			for (IMXMLItem item : content)
			{
				// The child checks run inside assert, so they only run with assertions enabled.
				assert ((MXMLItem)item).doSanityCheck(text);
			}
		}
		return true;
	}

	/**
	 * Text runs and child tags in document order, shared with MixedContent.doAddString.
	 */
	private List<IMixedContentItem> content = new ArrayList<IMixedContentItem>();
}
