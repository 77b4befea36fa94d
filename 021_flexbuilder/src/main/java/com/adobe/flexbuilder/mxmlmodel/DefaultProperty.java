/*
 * Models an MXML property whose single value is a plain string, a child model item, or null, and
 * keeps the document text between its parent tag's open and close markers in step with that value.
 * Public edits such as setValue and remove run inside beginEdit/endEdit and call changing before
 * and changed after the work, then run a sanity check. The do-prefixed methods change only the
 * in-memory value. Text operations cast the parent to Tag and use its open-tag end and close-tag
 * start. Most tree queries (children, offsets, sanity, adjust) pass straight through to a child
 * item when one is held.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class DefaultProperty extends SimpleMXMLItem implements IProperty,
		IPropertyPrivate {

	public DefaultProperty() {
		super();
	}

	/**
	 * Holds a String, an MXMLItem, or null; nearly every method branches on which of these it is.
	 */
	private Object value;

	String toXML() {
		assert assertionsOff;

		if (value instanceof String)
			return (String) value;
		else if (value instanceof MXMLItem)
			return ((MXMLItem) value).toXML();
		else
			return IMXMLConstants.emptyString;
	}

	String getTextLines(String separator) {
		if (value instanceof String)
			return (String) value;
		else if (value instanceof MXMLItem)
			return ((MXMLItem) value).getTextLines(separator);
		else {
			assert (assertionsOff || value == null);
			return IMXMLConstants.emptyString;
		}
	}

	/**
	 * Returns a string representation of the model object.
	 */
	public String getStringValue() {
		if (value == null)
			return IMXMLConstants.emptyString;
		else
			return value.toString();
	}

	/**
	 * Returns a filtered string representation of the model object.
	 */
	public String getFilteredStringValue() {
		// As in getStringValue, a null value is mapped to the empty string here.
		return PropertyValueFilter.filter(getStringValue(), this);
	}

	/**
	 * Returns the object wrapped by this item.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * The field is cleared before the old child is disconnected, has its text removed and is
	 * disposed, in that order; a string value is left for the caller to overwrite.
	 */
	private void disposeOldValue() {
		if (value instanceof MXMLItem) {
			MXMLItem oldValue = (MXMLItem) value;
			value = null;
			oldValue.disconnecting();
			oldValue.removeText();
			oldValue.dispose();
		}
	}

	public void setValue(String aValue) throws ModelEditException {
		beginEdit();
		try {
			// The same code goes to changing and changed, and updateText runs between them, so the
			// document text already matches the new value when changed fires; endEdit runs even if
			// a step throws.
			changing(3);
			doSetValue(aValue);
			updateText();
			doSanityCheck();
			changed(3);
		} finally {
			endEdit();
		}
	}

	private final static boolean assertionsOff;
	static {
		// True when assertions are disabled for this class, so an expression like "assertionsOff
		// || cond" only tests cond when assertions are on.
		assertionsOff = !DefaultProperty.class.desiredAssertionStatus();
	}

	/**
	 * Matches an empty string or one made only of whitespace characters.
	 */
	private static Pattern onlyWhitespace = Pattern.compile("^\\s*$");//$NON-NLS-1$

	/**
	 * Changes only the stored value and leaves document text alone; for example "  \n" is trimmed
	 * to "", while " a " is kept as is, and null clears the value.
	 */
	public void doSetValue(String aValue) {
		disposeOldValue();
		// A value made only of whitespace becomes empty.
		if (aValue != null && onlyWhitespace.matcher(aValue).matches())
			aValue = aValue.trim();
		value = aValue;
	}

	/**
	 * Replaces the value without disposing any previous one, and makes this property the item's
	 * parent.
	 */
	void doAddItem(MXMLItem item) {
		value = item;
		item.setParent(this);
	}

	void doAddItem(MXMLItem item, MXMLItem before) {
		// Only one child fits, so the before argument plays no part in placement.
		assert assertionsOff || before == null;
		doAddItem(item);
	}

	public List getChildren() {
		// Builds a new list with zero or one element on each call.
		List result = new ArrayList();
		if (value instanceof MXMLItem)
			result.add(value);
		return result;
	}

	public boolean hasChildren() {
		return value instanceof MXMLItem;
	}

	public boolean isVirtual() {
		return true;
	}

	public String toShortString() {
		// no filtering here
		return new StringBuffer("Property ").append(getName().getName()).append(" of ").append(getParent().toShortString()).toString(); //$NON-NLS-1$
	}

	/**
	 * Null and string values pass; an item value passes only if its own check passes; any other
	 * type yields false.
	 */
	boolean doSanityCheck(String source) {
		super.doSanityCheck(source);
		if (value == null)
			return true;
		if (value instanceof String)
			return true;

		if (value instanceof MXMLItem)
			return ((MXMLItem) value).doSanityCheck(source);

		assert assertionsOff;
		return false;
	}

	void adjust(int start, int oldLength, int newLength, int modLength) {
		if (value instanceof MXMLItem)
			((MXMLItem) value).adjust(start, oldLength, newLength, modLength);
	}

	/**
	 * A virtual child item yields its own child tags, a non-virtual Tag yields a one-element list,
	 * and a string, null or non-Tag item yields the shared emptyList.
	 */
	List getChildTags() {
		if (value instanceof MXMLItem) {
			MXMLItem item = (MXMLItem) value;
			if (item.isVirtual())
				return item.getChildTags();

			if (item instanceof Tag) {
				ArrayList result = new ArrayList();
				result.add(item);
				return result;
			}
		}
		return emptyList;
	}

	boolean hasVirtualChildren() {
		assert assertionsOff;
		if (value instanceof MXMLItem && ((MXMLItem) value).isVirtual())
			return true;
		else
			return false;
	}

	void doRemoveChild(MXMLItem child) {
		assert assertionsOff || child == value;
		// The value is cleared only when the given child is the one held; the child's text is not
		// removed here.
		if (child == value) {
			value = null;
			child.dispose();
		}
	}

	/**
	 * Prunable when empty or when the held item itself can be pruned; a string value never is.
	 */
	boolean canBePruned() {
		if (value == null)
			return true;
		if (value instanceof MXMLItem && ((MXMLItem) value).canBePruned())
			return true;
		return false;
	}

	public void remove() throws ModelEditException {
		beginEdit();
		try {
			// The parent detaches this property before its text is removed; the sanity check and
			// changed(2) follow, and endEdit always runs.
			changing(2);
			((MXMLItem) getParent()).doRemoveChild(this);
			removeText();
			doSanityCheck();
			changed(2);
		} finally {
			endEdit();
		}
	}

	/**
	 * A string value lives inside the parent tag, so the parent's close tag is removed instead;
	 * setHasText(false) is reached on every branch, null included.
	 */
	void removeText() {
		if (value instanceof MXMLItem) {
			((MXMLItem) value).disconnecting();
			((MXMLItem) value).removeText();
		} else if (value instanceof String) {
			Tag parent = (Tag) getParent();
			parent.removeClose();
		}
		setHasText(false);
	}

	Range getRange() {
		assert assertionsOff;
		return null;
	}

	/**
	 * For a string value the offset is the first character after the parent open tag's '>'; if
	 * getOpenGtPos() is 10, the result is 11. Null yields 0.
	 */
	int doGetOffset() {
		if (value instanceof MXMLItem)
			return ((MXMLItem) value).doGetOffset();
		else if (value instanceof String) {
			Tag parent = (Tag) getParent();
			return parent.getOpenGtPos() + 1;
		} else
			assert assertionsOff;
		return 0;
	}

	/**
	 * For a string the where argument is replaced by the position just after the parent's open
	 * '>', once maybeAddClose has made sure a close tag exists.
	 */
	void insertText(String indent, int where) {
		if (value instanceof MXMLItem)
			((MXMLItem) value).insertText(indent, where);
		else if (value instanceof String) {
			assert (assertionsOff || indent == null || indent.equals(value));
			Tag parent = (Tag) getParent();
			parent.maybeAddClose();
			where = parent.getOpenGtPos() + 1;
			getMXMLModel().doTextEdit(where, 0, (String) value);
		} else
			assert (value == null || assertionsOff);
	}

	/*
	 * if there's a composite child, defer to the child;
	 */
	void updateText() {
		if (value instanceof MXMLItem)
			((MXMLItem) value).updateText();
		else if (value instanceof String) {
			Tag parent = (Tag) getParent();
			parent.maybeAddClose();

			int where = parent.getOpenGtPos() + 1;
			// Example: open '>' at 10 and close '<' at 25 give where 11 and length 14, the whole
			// content between the tags.
			int length = parent.getCloseLtPos() - where;
			/*
			 * Clear the text between the open and close tags, then insert
			 * the string value.
			 */
			getMXMLModel().doTextEdit(where, length,
					IMXMLConstants.emptyString);
			// insertText computes its own insertion point for a string value, so the -1 is not
			// used as a position here.
			insertText((String) value, -1);

		} else
			assert (value == null || assertionsOff);
	}

	/**
	 * Creates the child tag with this property as owner, writes its text with no indent at its own
	 * position, then reports changed(1) on the new item.
	 */
	public IMXMLItem newChild(XMLName tagName, MXMLSelection replace, int attrs)
			throws ModelEditException {
		assert assertionsOff || value == null;

		MXMLItem result = Tag.doNewChildTag(this, tagName, replace, null, attrs,
				getContext(), false, this);
		result.insertText(null, -1);
		result.changed(1);
		return result;
	}

	private boolean isRoot(IMXMLItem parent) {
		if (parent.getParent() == null)
			return true;
		else
			return false;
	}

	void setParent(IMXMLItem parent) {
		// The parent must be a component instance or a root, meaning an item with no parent of its
		// own.
		assert assertionsOff || parent instanceof IComponentInstance
				|| isRoot(parent);
		super.setParent(parent);
	}

	void removeAllChildren() throws ModelEditException {
		doSetValue(null);
	}

	/**
	 * Unlike disposeOldValue, this neither removes the child's text nor disposes it.
	 */
	void disconnectChild(MXMLItem child) {
		child.disconnecting();
		assert assertionsOff || value == child;
		value = null;
	}

	/**
	 * Swaps in the array without disposing the old value.
	 */
	void doReplaceValue(VirtualArray newValue) {
		assert assertionsOff || value != null;
		value = newValue;
		newValue.setParent(this);
	}

	public boolean hasChild(IMXMLItem aChild) {
		if (value == aChild)
			return true;
		else
			return false;
	}

	/**
	 * Checks the held item's own id first, then searches beneath it; strings and null yield null.
	 */
	public IMXMLItem findDescendent(String id) {
		if (value instanceof IMXMLItem)
			if (((MXMLItem) value).hasID(id))
				return (IMXMLItem) value;
			else
				return ((MXMLItem) value).findDescendent(id);
		else
			return null;
	}
}
