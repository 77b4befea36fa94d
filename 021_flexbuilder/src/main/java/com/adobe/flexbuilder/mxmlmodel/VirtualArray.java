/*
 * Represents an MXML item that has no tag text of its own and only groups a list of child items.
 * Text, range, offset, offset adjustments and text insertion are passed to the children in list
 * order. getChildTags flattens nested virtual arrays so callers see only real Tag children. Edits
 * that change the model run between beginEdit and endEdit.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VirtualArray extends SimpleMXMLItem implements
		IData, IArray {

	// OVERRIDE METHODS
	
	String toXML() {
		assert false;
		return null;
	}
	
	/**
	 * Concatenates each child's text lines in list order, so an empty array yields an empty
	 * string.
	 */
	String getTextLines(String documentText) {
		StringBuffer result = new StringBuffer();
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			result.append(((MXMLItem) iter.next()).getTextLines(documentText));
		}
		return result.toString();
	}

	// IData STUFF
	
	public IComponentInstance newComponentInstance(XMLName type,
		IMXMLItem currentItem, int position) throws ModelEditException {
		assert false;
		return null;
	}

	public IMXMLItem newChild(XMLName type,	MXMLSelection sel,
										int parts) throws ModelEditException {
		// endEdit runs in the finally block, so the edit bracket is closed even when
		// Tag.doNewChildTag throws ModelEditException.
		this.beginEdit();
		try {
			IMXMLItem result = Tag.doNewChildTag(this,
				getMXMLModel(), type, sel, 0, false);
			return result;
		} finally {
			this.endEdit();
		}
	}
	
	public IMXMLItem newChild(XMLName type, IMXMLItem currentItem,
									int parts) throws ModelEditException {
		// Turns the item-relative request into a selection placed just before currentItem and
		// reuses the selection-based overload.
		MXMLSelection sel = MXMLSelection.selectionBefore(currentItem);
		return newChild(type, sel, parts);
	}
	
	// IArray implementation
	
	public int size() {
		return items.size();
	}
	
	/**
	 * The cast assumes every stored child is an IMXMLItem; an index outside 0..size()-1 makes
	 * ArrayList throw IndexOutOfBoundsException.
	 */
	public IMXMLItem get(int index) throws IndexOutOfBoundsException {
		return (IMXMLItem) items.get(index);
	}

	public Iterator iterator() {
		return items.iterator();
	}
		
	/////////////////////////////////////////////////////////////////////////	
	// HERE BE DRAGONS
	//
	// Everything below here is implementation, not interface.
	/////////////////////////////////////////////////////////////////////////

	private List items = new ArrayList();

	/////////////////////////////////////////////////////////////////////////
	// Private/package methods
	/////////////////////////////////////////////////////////////////////////
	
	public List getChildren() {
		// Returns the live backing list rather than a copy, so callers that change it change this
		// array's children directly.
		return items;
	}
	
	public boolean hasChildren() {
		if (items.size() > 0) return true;
		return false;
	}
	
	/**
	 * Both steps are needed: the list holds the child, and setParent lets the child find this
	 * array when it is removed or disconnected.
	 */
	void doAddItem(MXMLItem item) {
		items.add(item);
		item.setParent(this);
	}
	
	int indexOf(IMXMLItem item) {
		assert false;
		return items.indexOf(item);
	}
	
	public boolean isVirtual() {
		return true;
	}
	
	/**
	 * The value returned is the one from Tag.sanityCheck over the children; the superclass check
	 * still runs first.
	 */
	boolean doSanityCheck(String fileText) {
		super.doSanityCheck(fileText);
		return Tag.sanityCheck(this, items, fileText);
	}

	/**
	 * Passes the same edit description to every child so the offsets of all grouped items follow
	 * the document text after an edit.
	 */
	void adjust(int firstChangedOffset, int numDeselectedChars,
								int numSelectedChars, int extraOffset) {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem) iter.next();
			item.adjust(firstChangedOffset, numDeselectedChars,
						numSelectedChars, extraOffset);
		}
	}
	
	/**
	 * Virtual children are expanded recursively, and items that are neither virtual nor Tags are
	 * dropped; for example, [Tag A, virtual V holding Tag B, Tag C] gives [A, B, C].
	 */
	List getChildTags() {
		List result = new ArrayList();
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem) iter.next();
			if (item.isVirtual()) {
				result.addAll(item.getChildTags());
			} else if (item instanceof Tag) {
				result.add(item);
			}
		}
		return result;
	}

	// Whether any direct child of this array is itself virtual.
	boolean hasVirtualChildren() {
		assert false;
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem) iter.next();
			if (item.isVirtual()) return true;
		}
		return false;
	}
	
	/**
	 * Unlike disconnectChild, this also disposes the child once it is out of the list.
	 */
	void doRemoveChild(MXMLItem child) {
		assert items.contains(child);
		items.remove(child);
		child.dispose();
	}
	
	/**
	 * An array with no children has nothing left to group, so only then does it report that it can
	 * be pruned.
	 */
	boolean canBePruned() {
		if (items.size() == 0) return true;
		return false;
	}

	public void remove() throws ModelEditException {
		beginEdit();
		try {
			// changing and changed bracket the removal from the parent and the sanity check, all
			// inside beginEdit/endEdit.
			changing(2);
			((MXMLItem) getParent()).doRemoveChild(this);
			doSanityCheck();
			changed(2);
		} finally {
			endEdit();
		}
	}
	
	/**
	 * The child is told it is disconnecting before it leaves the list, and it is not disposed.
	 */
	void disconnectChild(MXMLItem child) {
		child.disconnecting();
		assert items.contains(child);
		items.remove(child);
	}
		
	/**
	 * Starts from an empty range and merges each child's range, so an empty array yields an empty
	 * range.
	 */
	Range getRange() {
		Range result = new Range();
		result.setEmpty();
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem) iter.next();
			result = Range.combine(result, item.getRange());
		}
		return result;
	}
	
	/**
	 * Each child is marked as disconnecting, then the writer removes the span covering all
	 * children and this item is marked as having no text.
	 */
	void removeText() {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem) iter.next();
			item.disconnecting();
		}
		getMXMLModel().mxmlWriter.removeRange(getRange());
		setHasText(false);
	}
	
	/**
	 * The array's offset is its first child's offset; an empty array reports 0.
	 */
	int doGetOffset() {
		if (items.size() > 0) {
			return ((MXMLItem) items.get(0)).doGetOffset();
		} else {
			return 0;
		}
	}

	/**
	 * The previous under-construction flag is restored in finally, so a call made while the flag
	 * is already set leaves it set afterward.
	 */
	void insertText(String text, int insertPosition) {
		boolean oldVal = getUnderConstruction();
		setUnderConstruction(true);
		try {
			// Only the default insert position (-1) is expected here.
			assert insertPosition == -1;
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				MXMLItem item = (MXMLItem) iter.next();
				item.insertText(text, insertPosition);
			}
		} finally {
			setUnderConstruction(oldVal);
		}
	}
	
	/**
	 * A null sibling appends; otherwise the item goes just before the sibling, and a sibling not
	 * in the list gives index -1, which makes add throw IndexOutOfBoundsException.
	 */
	void doAddItem(MXMLItem item, MXMLItem sibling) {
		if (sibling == null) {
			items.add(item);
		} else {
			int tempIndex = items.indexOf(sibling);
			items.add(tempIndex, item);
		}
		item.setParent(this);
	}

	public boolean hasChild(IMXMLItem item) {
		return items.contains(item);
	}
	
	/**
	 * Searches depth first: each child's own ID is checked before its descendants, and the first
	 * match in list order wins; null if nothing matches.
	 */
	public IMXMLItem findDescendent(String id) {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem) iter.next();
			if (item.hasID(id)) return item;
			IMXMLItem result = item.findDescendent(id);
			if (result != null) return result;
		}
		return null;
	}
}
