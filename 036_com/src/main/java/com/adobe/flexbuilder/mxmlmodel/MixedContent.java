/*
 * Models the virtual mixed-content item that sits inside a Tag and holds an ordered list of text
 * runs and child tags. Its document position is not stored: offset and length are derived from the
 * parent Tag's open '>' and close '<' positions. New children are created by the static
 * newChildString and newChildTag helpers, which MixedContentTag also uses. Each helper wraps its
 * work in beginEdit/endEdit, first adds the item to the model list, then has the item write its
 * own text at the offset from getOffsetToInsert, then fires an ADD event. Adding a string that
 * follows another string merges the two instead of creating a new item.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignItem;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.Range;

import java.util.ArrayList;
import java.util.List;

public class MixedContent extends SimpleMXMLItem implements IMixedContentHost, IVirtual
{
	
	public MixedContent()
	{
		content = new ArrayList<IMixedContentItem>();	
	}
	
	/**
	 * Appends at the end and sets the parent; the assert only admits IMixedContentItem instances,
	 * which the list is typed to.
	 */
	public void doAddItem(MXMLItem item)
	{
		assert item instanceof IMixedContentItem;
		item.setParent(this);
		content.add((IMixedContentItem) item);
	}
	
	/**
	 * The position's afterItem() is passed as the item to insert before; a null position appends
	 * at the end.
	 */
	void doAdd(MXMLItem item, IDesignModel.IModelPosition position)
	{
        MXMLItem insertBeforeThis = position == null ? null : (MXMLItem) position.afterItem();
		doAddItem(item, insertBeforeThis);
	}

	/**
	 * before must already be in content: otherwise indexOf returns -1 and List.add(-1, ...) throws
	 * IndexOutOfBoundsException.
	 */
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

	/**
	 * Static so MixedContentTag can share it with its own list. Adjacent text is kept in one item:
	 * if the last child is already a MixedContentString, the text is appended to it and null is
	 * returned, so a null result means no new item was created. Example: content [tag, "ab"] plus
	 * "cd" gives [tag, "abcd"] and returns null.
	 */
	public static IMixedContentString doAddString(String string, List<IMixedContentItem> content, IMXMLItem parent)
	{
		if (content.size() > 0)
		{
			IMixedContentItem lastItem = content.get(content.size() - 1);
			if (lastItem instanceof MixedContentString)
			{
				// Just append text to the last string
				((MixedContentString) lastItem).appendToText(string);
				return null;
			}
		}
		MixedContentString item = new MixedContentString(string);
		item.setParent(parent);
		content.add(item);
		return item;
	}

	public IMixedContentString doAddString(String string)
	{
		return doAddString(string, content, this);
	}

	public void disconnect()
	{
		assert(false);
	}

	public void disconnectChild(MXMLItem child)
	{
		assert(false);
	}

	/**
	 * Spans the characters strictly between the parent's '>' and '<'. Example: open '>' at 10 and
	 * close '<' at 20 gives offset 11 and length 20 - 10 - 1 = 9, covering 11..19.
	 */
	public int doGetLength()
	{
		if (parent instanceof Tag)
			return ((Tag) parent).getCloseLtPos() - ((Tag) parent).getOpenGtPos() - 1;
		assert(false);
		return 0;
	}

	public int doGetOffset()
	{
		if (parent instanceof Tag)
			return ((Tag) parent).getOpenGtPos() + 1;
		assert(false);
		return 0;
	}

	public void doRemove()
	{
		assert(false);
	}

	public void doRemoveChild(MXMLItem child)
	{
		assert(content.contains(child));
		content.remove(child);
	}

	public IMXMLItem findDescendent(String id)
	{
		assert(false);
		return null;
	}

	public List<? extends IMXMLItem> getChildren()
	{
		return content;
	}

	public List<? extends IMXMLItem> getNonAttributeChildrenInDocumentOrder()
	{
		return content;
	}

	public List<? extends IMXMLItem> getNonAttributeChildren2()
	{
		return content;
	}

	public XMLName getName()
	{
		return myName;
	}

	public IMXMLItem getNextSibling()
	{
		assert(false);
		return null;
	}

	public IMXMLItem getPrevSibling()
	{
		assert(false);
		return null;
	}

	public String getTextLines(String documentText)
	{
		assert(false);
		return null;
	}

	/**
	 * The argument is ignored; the result only tells whether any content exists.
	 */
	public boolean hasChild(IMXMLItem item)
	{
		if (content.size() > 0)
			return true;
		return false;
	}

	public boolean hasVirtualChildren()
	{
		assert(false);
		return false;
	}

	void insertText(String text, int insertPosition)
	{
		assert(false);
	}

	public boolean isVirtual()
	{
		return true;
	}

	/**
	 * changing must fire before the item is detached, and the parent is kept in a local so it can
	 * still be passed to afterRemove after doRemoveChild. endEdit runs in finally so an exception
	 * cannot leave the edit open.
	 */
	public void remove() throws ModelEditException
	{
		beginEdit();
		try
		{
			changing(DesignModelEvent.Type.DELETE);
			MXMLItem parent = (MXMLItem) getParent();
			parent.doRemoveChild(this);
			removeText();
			doSanityCheck();
			changed(DesignModelEvent.Type.DELETE);
			afterRemove(parent);
		}
		finally
		{
			endEdit();
		}
	}

	/**
	 * Removes the combined range of all children from the document through the model's writer.
	 */
	void removeText()
	{
		getMXMLModel().mxmlWriter.removeRange(getRange());
		setHasText(false);
	}

	/**
	 * Starts from an empty range and combines each child's range, giving one span from the first
	 * child's start to the last child's end; with no content the range stays empty.
	 */
	Range getRange()
	{
		Range result = new Range();
		result.setEmpty();
		for (IMixedContentItem item : content)
		{
			result = Range.combine(result, ((MXMLItem)item).getRange());
		}
		return result;
	}

	/**
	 * A non-null textSnapshot is emitted verbatim instead of serializing the children; children
	 * are written with addWhitespace false so no indentation is added inside the mixed text.
	 */
	public void toXML(StringBuilder result, int indent, boolean addWhitespace)
	{
		if (textSnapshot == null)
		{
			for (IMXMLItem item : content)
			{
				((MXMLItem) item).toXML(result, indent, false);
			}
		}
		else
		{
			result.append(textSnapshot);
		}
	}

	void updateText()
	{
		assert(false);
	}

	@Override
	void adjust(int offset, int numDeleted, int numAdded, int max)
	{
		super.adjust(offset, numDeleted, numAdded, max);
		// Children are shifted only once their ranges refer to the model text, not while the item
		// is still being built.
		if (!getUnderConstruction() && inModelText)
		{
			for (IMXMLItem item : getChildren())
			{
				((MXMLItem)item).adjust(offset, numDeleted, numAdded, max);
			}
		}
	}
	
	@Override
	boolean doSanityCheck(String text)
	{
		super.doSanityCheck(text);
		// The child checks run inside assert, so they only run with assertions enabled.
		if (isValid() && !getUnderConstruction() && inModelText)
		{
			for (IMXMLItem item : content)
			{
				assert ((MXMLItem)item).doSanityCheck(text);
			}
		}
		return true;
	}

	/**
	 * The item is added to the model before insertText, because insertText finds its offset from
	 * its previous sibling or parent. insertText(null, -1) is the only call form the mixed-content
	 * items accept.
	 */
	static IMixedContentString newChildString(MXMLItem parent, String value, IDesignModel.IModelPosition position) throws ModelEditException
	{
		parent.beginEdit();
		try
		{
			MixedContentString string = new MixedContentString(value);
			parent.doAdd(string, position);
			string.insertText(null, -1);
	        string.changed(DesignModelEvent.Type.ADD);
	        return string;
		}
		finally
		{
			parent.endEdit();
		}
	}

	static IMixedContentTag newChildTag(MXMLItem parent, String name, IDesignModel.IModelPosition position) throws ModelEditException
	{
		parent.beginEdit();
		try
		{
			((Tag) parent.getTag()).ensureHasOpenAndClose();
			assert(parent.getMXMLModel().sanityCheck());
			// TODO: use the target namespace of the item where the mixed content is being added.
			XMLName xmlName = new XMLName("library://ns.adobe.com/flex/spark", name);
			MixedContentTag result =
				(MixedContentTag) Tag.doNewChildTag(parent, xmlName, position, null, 1, parent.getContext(), false, true, parent, false);
			result.insertText(null, -1);
	        result.changed(DesignModelEvent.Type.ADD);
	        return result;
		}
		finally
		{
			parent.endEdit();
		}
	}
	
	/**
	 * The name argument is used as the new string's text.
	 */
	public IMixedContentString newChildString(String name, IDesignModel.IModelPosition position) throws ModelEditException
	{
		return newChildString(this, name, position);
	}

	public IMixedContentTag newChildTag(String name, IDesignModel.IModelPosition position) throws ModelEditException
	{
		return newChildTag(this, name, position);
	}

	public List<? extends IMixedContentItem> getMixedContentChildren()
	{
		return content;
	}

	/**
	 * Returns the offset at which the text of the given item should be inserted: right after its
	 * previous sibling if it has one; otherwise just after the open tag of its parent (or, for a
	 * virtual parent, of the parent's parent).
	 * @param item the item whose text is going to be inserted.
	 * @return the offset at which we should insert the text.
	 */
	static int getOffsetToInsert(IMixedContentItem item)
	{
		// getEndIndex is one past the sibling's last character, so the new text lands right after
		// it.
		IDesignItem prevSibling = item.getPrevSibling();
		if (prevSibling != null)
			return ((DesignItem)prevSibling).getEndIndex();
		IDesignItem parent = item.getParentItem();
		if (parent instanceof MixedContentTag)
			return ((Tag)parent).getOpenGtPos() + 1;
		if (parent instanceof MixedContent)
		{
			// A MixedContent has no text of its own, so the offset comes from its non-virtual
			// parent Tag: with that Tag's '>' at 10, text goes at 11.
			assert !parent.getParentItem().isVirtual(); 
			return ((Tag)parent.getParentItem()).getOpenGtPos() + 1;
		}
		assert(false); // case is not handled
		return 0;
	}

	/**
	 * When set, toXML writes this text instead of rebuilding it from the children.
	 */
	public String textSnapshot = null;
	private static final XMLName myName = new XMLName(IMXMLConstants.emptyString, "mixed-content");
	/**
	 * Children in document order; the getters return this list itself, not a copy.
	 */
	private List<IMixedContentItem> content;
}
