/*
 * Holds the value of a tag's default property, which may be null, a String of character data, or a
 * single MXMLItem child, all kept in the one field `value`. Every other method branches on which
 * of these three cases holds. Public edits go through beginEdit, changing, a field update,
 * updateText, a sanity check, changed and then endEdit, so the document text follows the model.
 * Text for a String value is placed between the parent Tag's open-tag '>' and its close-tag '<'.
 * Names that carry a state are parsed and rewritten through InlineStatesEncoder.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IPropertyPrivate;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.util.XMLUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

class DefaultProperty extends SimpleMXMLItem implements IBaseMXMLProperty, IPropertyPrivate, IVirtual
{
    /**
     * Matches strings made only of whitespace, including the empty string; doSetValue uses it to
     * reduce such values to "".
     */
    static private Pattern onlyWhitespace = Pattern.compile("^\\s*$");

    /**
     * Null, a String of character data, or one MXMLItem child; doSanityCheck asserts on any other
     * type.
     */
    private Object value;

    public DefaultProperty()
    {
    }

    /**
     * A String is escaped as XML character data, and an item writes its own XML; a null value
     * appends nothing.
     */
    public void toXML(StringBuilder result, int indentLevel, boolean isNested)
    {
        if (this.value instanceof String)
        {
            result.append(XMLUtil.escapeCharacterData((String) this.value));
        }
        else if (this.value instanceof MXMLItem)
        {
            ((MXMLItem)this.value).toXML(result, indentLevel, isNested);
        }
    }
    
    /**
     * The source argument is used only when the value is an item; a String is returned as it is.
     */
    public String getTextLines(String source)
    {
        if (this.value instanceof String)
        {
            return (String)this.value;
        }
        else if ( this.value instanceof MXMLItem )
        {
            return ((MXMLItem)this.value).getTextLines(source);
        } else {
            assert this.value == null;
            return IMXMLConstants.emptyString;        	
        }
    }
    
    /**
     * Null gives the empty string; an item value gives its toString() result.
     */
    public String getStringValue()
    {
        if (this.value == null)
        {
            return IMXMLConstants.emptyString;
        }
        return this.value.toString();
    }
    public String getFilteredStringValue()
    {
        return MXMLItem.PropertyValueFilter.filter(getStringValue(), this);
    }
    public Object getValue()
    {
        return this.value;
    }
    
    /**
     * Only an item value needs cleanup: the field is cleared first, then the old item is
     * disconnected and its text is removed from the document. A String value is simply overwritten
     * by the caller.
     */
    private void disposeOldValue()
    {
        if (this.value instanceof MXMLItem)
        {
            MXMLItem oldValue = (MXMLItem)this.value;
            this.value = null;
            oldValue.disconnecting();
            oldValue.removeText();
        }
    }
    
    /**
     * endEdit runs in the finally block, so the edit bracket is closed even when a step throws;
     * MODIFY events are sent before and after the change, and updateText rewrites the document
     * once the field holds the new value.
     */
    public void setValue(String newValue) throws ModelEditException
    {
        beginEdit();
        try
        {
            changing(DesignModelEvent.Type.MODIFY);
            doSetValue(newValue);
            updateText();
            doSanityCheck();
            changed(DesignModelEvent.Type.MODIFY);
        }
        finally
        {
            endEdit();
        }
    }

	/**
	 * Changes only the field: it sends no events and writes no document text. For example "  \n "
	 * becomes "", but " a " is kept with its spaces.
	 */
	public void doSetValue(String newValue) {
		disposeOldValue();
		
        if (newValue != null && DefaultProperty.onlyWhitespace.matcher(newValue).matches())
        {
            newValue = newValue.trim();
        }
        this.value = newValue;
	}
    
    /**
     * Replaces the value outright, without disposing of any old value, and makes this property the
     * new item's parent.
     */
    void doAddItem(MXMLItem newItem)
    {
        value = newItem;
        newItem.setParent(this);
    }

    void doAddItem(MXMLItem newItem, MXMLItem beforeItem)
    {
        // There is at most one child, so there is no position to insert before.
        assert beforeItem == null;
        doAddItem(newItem);
    }

    /**
     * @see com.adobe.flexbuilder.designmodel.IDesignItem#getChildren()
     * 
     * @behavior The default property has at most one child: its value, when that
     *           value is an MXML item.
     */
    public List<IMXMLItem> getChildren()
    {
        List<IMXMLItem> result = new ArrayList<IMXMLItem>();
        if (this.value instanceof MXMLItem)
        {
            result.add((MXMLItem)this.value);
        }
        return result;
    }
    
    /**
     * @see com.adobe.flexbuilder.designmodel.IDesignItem#hasChildren()
     */
    public boolean hasChildren()
    {
        return (this.value instanceof MXMLItem);
    }

    /**
     * @see com.adobe.flexbuilder.mxmlmodel.IVirtual#isVirtual()
     */
    public boolean isVirtual()
    {
        return true;
    }
    
    /**
     * Produces "Property <name> of <parent's short string>"; it needs a parent to be set.
     */
    public String toShortString()
    {
        return new StringBuilder("Property ").append(getName().getName()).append(" of ").append(getParent().toShortString()).toString();
    }

    /**
     * The base check runs first; an item value is then checked recursively against the same text.
     */
    boolean doSanityCheck(String text)
    {
        super.doSanityCheck(text);
        if (this.value == null )
        {
            // an empty property is ok
            return true;
        }
        else if ( this.value instanceof String )
        {
            return true;
        }
        else if ( this.value instanceof MXMLItem )
        {
            return ((MXMLItem)this.value).doSanityCheck(text);
        }
        else
        {
            assert false : this.value;
            return false;
        }
    }

    /**
     * Only an item keeps its own offsets; the position of a String value is read from the parent
     * tag each time, so it needs no adjusting.
     */
    void adjust(int point, int deleteCount, int insertCount, int totalCount)
    {
        if (this.value instanceof MXMLItem)
        {
            ((MXMLItem)this.value).adjust(point, deleteCount, insertCount, totalCount);
        }
    }

    /**
     * A virtual item contributes its own lexical child tags, and a Tag contributes itself; a
     * String, a null value or any other item yields the shared emptyList.
     */
    List<MXMLItem> getChildTagsLexical()
    {
        if (this.value instanceof MXMLItem)
        {
            MXMLItem value = (MXMLItem) this.value;
            if (value.isVirtual()) return value.getChildTagsLexical();
            if (value instanceof Tag)
            {
                List<MXMLItem> result = new ArrayList<MXMLItem>();
                result.add(value);
                return result;
            }
        }
        return emptyList;
    }
    
    boolean hasVirtualChildren()
    {
        assert false;
        if ( this.value instanceof MXMLItem )
        {
            if ( ((MXMLItem)this.value).isVirtual() )
            {
                return true;
            }
        } 
        return false;
    }
    
    void doRemoveChild(MXMLItem child)
    {
        // Only the current value is cleared; any other child leaves the field untouched.
        assert child == this.value;
        if ( child == this.value )
        {
            this.value = null;
        }
    }
    
    /**
     * Prunable when empty, or when the item it holds can itself be pruned; a String value never
     * is.
     */
    boolean canBePruned()
    {
        if (this.value == null)
        {
            return true;
        }
        else  if ( this.value instanceof MXMLItem )
        {
            if ( ((MXMLItem)this.value).canBePruned() )
            {
                return true;
            }
        }
        return false;
    }
    
    public void remove() throws ModelEditException
    {
        beginEdit();
        try
        {
            changing(DesignModelEvent.Type.DELETE);
            // The parent is captured before this property is detached, so afterRemove can still be
            // given it after the DELETE event.
            MXMLItem parent = (MXMLItem)getParent();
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
    
    void removeText()
    {
        if (this.value instanceof MXMLItem)
        {
            ((MXMLItem)this.value).disconnecting();
            ((MXMLItem)this.value).removeText();
        }
        else if (this.value instanceof String)
        {
            // A String lives between the parent's open and close tags, so removing it removes the
            // parent's close tag.
            Tag parent = (Tag)getParent();
            parent.removeClose();
        }
        setHasText(false);
    }

    Range getRange()
    {
        assert false;
        return null;
    }
    
    /**
     * A String starts right after the parent's open-tag '>': if getOpenGtPos() is 10, the offset
     * is 11. A null value asserts and returns 0.
     */
    public int doGetOffset()
    {
        if (value instanceof MXMLItem)
        {
            return ((MXMLItem)this.value).doGetOffset();
        }
        else if (value instanceof String)
        {
            Tag parent = (Tag)getParent();
            return parent.getOpenGtPos() + 1;
        }
        else
        {
            assert false;
            return 0;
        }
    }

    /**
     * A String is as long as its characters; every other case falls back to the base length.
     */
    public int doGetLength()
    {
        if (value instanceof String)
        {
            return ((String)value).length();
        }
        return super.doGetLength();
    }

    void insertText(String expTextLines, int point)
    {
        if (this.value instanceof MXMLItem)
        {
            ((MXMLItem)this.value).insertText(expTextLines, point);
        }
        else if (this.value instanceof String)
        {
            // For a String, expTextLines serves only in this assertion and point is ignored; the
            // stored value is what gets written.
            assert expTextLines == null || 
                   expTextLines.equals(this.value);
            Tag parent = (Tag)getParent();
            // A close tag must exist so that there is a place between the tags to insert the text.
            parent.maybeAddClose();
            
            int offset = parent.getOpenGtPos()+1;
            getMXMLModel().doTextEdit(offset, 0, (String)this.value);
        }
        else
        {
            assert this.value == null;

            // Nothing to insert
        }
    }

    /**
     * For a String, the old content between the tags is deleted and the value is inserted again.
     * With the open '>' at 10 and the close '<' at 20, 9 characters are deleted starting at offset
     * 11.
     */
    void updateText()
    {
        if (this.value instanceof MXMLItem)
        {
            ((MXMLItem)value).updateText();
        }
        else if (this.value instanceof String)
        {
            // add close tag if it doesn't exist
            Tag parent = (Tag)getParent();
            parent.maybeAddClose();
            
            int offset = parent.getOpenGtPos()+1;
            int length = parent.getCloseLtPos() - offset;
            getMXMLModel().doTextEdit(offset, length, IMXMLConstants.emptyString);
            insertText((String)this.value, -1);
        }
        else
        {
            assert this.value == null;

            // Nothing to insert
        }
    }

    /**
     * Requires an empty property. The new tag is created with this as its parent, its text is
     * inserted, and an ADD event is sent.
     */
    public IMXMLItem newChild(XMLName elementName, DesignModelSelection sel, int creationFlag) throws ModelEditException
    {
        assert this.value == null;
        
        IDesignModel.IModelPosition pos = sel == null ? null : sel.getPosition();
        MXMLItem item = Tag.doNewChildTag(this, elementName, pos, null, creationFlag, getContext(), false, false, this, true);
        item.insertText(null, -1);
        item.changed(DesignModelEvent.Type.ADD);
        return item;
    }

    private boolean isRoot(IDesignItem parent)
    {
        // An item with no parent item is taken as the root.
        if ( parent.getParentItem() == null )
            return true;
        else
            return false;
    }
    public void setParent(IDesignItem parent)
    {
        // Only a component instance or the root may own a default property.
        assert parent instanceof IComponentInstance || isRoot(parent);
        super.setParent(parent);
    }
    
    void removeAllChildren() throws ModelEditException
    {
        // Goes through doSetValue, so an item value is disposed of but no events are sent.
        doSetValue(null);
    }
    
    /**
     * The child is disconnected and the field is cleared, but its text is not removed here.
     */
    void disconnectChild(MXMLItem child)
    {
        child.disconnecting();
        assert value == child;
        value = null;
    }

    void doReplaceValue(VirtualArray newValue)
    {
        assert value != null;
        // Swaps in the VirtualArray without disposing of the old value, then takes ownership of it
        // as its parent.
        this.value = newValue;
        newValue.setParent(this);
    }
    
    public boolean hasChild(IMXMLItem item)
    {
        return this.value == item;
    }
   
    /**
     * The held item's own id is checked before a search of its descendants; a String or null value
     * finds nothing.
     */
    public IMXMLItem findDescendent(String id)
    {
        if (this.value instanceof IMXMLItem)
        {
            if (((MXMLItem)this.value).hasID(id)) return (IMXMLItem)value;
            return ((MXMLItem)this.value).findDescendent(id);
        }
        return null;
    }

	public Set<String> getIncludedStates(Set<String> allStates)
	{
		return InlineStatesEncoder.getIncludedStates(this, allStates);
	}
	
	public String getPropertyName()
	{
		return InlineStatesEncoder.getPropertyName(getName());
	}
	
	public String getState()
	{
		return InlineStatesEncoder.getStateSpecificPart(getName());
	}

	public IBaseMXMLItem getOverriddenItem(String overriddenItemStateName)
	{
		return InlineStatesEncoder.getOverriddenProperty(this, overriddenItemStateName);
	}
	
	/**
	 * setName is called only when the encoder gives a different name, so an unchanged name causes
	 * no edit.
	 */
	public void postProcessStateNameChange(String oldStateName, String newStateName)
	{
		XMLName newPropertyName = InlineStatesEncoder.getNewPropertyName(this, oldStateName, newStateName);
		if (!newPropertyName.equals(getName()))
		{
			setName(newPropertyName);
		}
	}
	
	public boolean pushToDefaultValue() throws ModelEditException
	{
		// A default property never resets to a default value, so this always returns false.
		return false;
	}
	
    /**
     * Pre-order walk: the visitor sees this property first, then the item value's subtree; a
     * String value adds nothing.
     */
    public void visitNonAttributes(IMXMLItem.IDesignModelPreVisitor visitor)
    { 
        visitor.preVisit(this);
        if ( this.value instanceof IMXMLItem )
        {
            ((IMXMLItem)this.value).visitNonAttributes(visitor);
        }
    }
    
	private Iterator<? extends IMXMLItem> getSiblings()
	{
    	// Assumes the parent is a Tag; siblings are its non-attribute children.
    	return ((Tag)this.parent).getNonAttributeChildren2().iterator();
	}

    public IDesignItem getNextSibling()
    {
    	return ModelUtils.getNextSibling(getSiblings(), this);
    }

}
