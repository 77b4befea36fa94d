package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

@SuppressWarnings("rawtypes")
public class DesignModelSelection  extends StructuredSelection implements IStructuredSelection {

	/**
	 * Creates a new empty selection.
	 */
	public DesignModelSelection() {
		super();
		isInsertionPoint = false;
		after = false;
		item = null;
	}
	
	/**
	 * Creates a singleton.
	 * @param item a non-null object
	 */
 	public DesignModelSelection(IDesignItem item) {
		super(item);
		isInsertionPoint = false;
		after = false;
		this.item = null;
	}

	public DesignModelSelection(IDesignItem [] items) {
		super(normalize(items));
		isInsertionPoint = false;
		after = false;
		item = null;
	}

	public DesignModelSelection(List<? extends IDesignItem> items) {
		// The list is copied into a DesignItem array, so a list holding any other IDesignItem
		// implementation throws ArrayStoreException here.
		super(normalize(items.toArray(new DesignItem[0])));
		isInsertionPoint = false;
		after = false;
		item = null;
	}
	
	/**
	 * Insertion-point form: the selection holds item, and after says whether the point is after
	 * item as a sibling (true) or inside it as its first child (false).
	 */
	public DesignModelSelection(IDesignItem item, boolean after) {
		super(item);
		isInsertionPoint = true;
		this.item = item;
		this.after = after;
	}
	
	/**
	 * Copies the elements as they are, without normalize, so duplicates or nested items in the
	 * given selection are kept.
	 */
	public DesignModelSelection(IStructuredSelection selection) {
		super(selection.toArray());
		isInsertionPoint = false;
		after = false;
		item = null;
	}
	
	private static IDesignItem[] normalize(IDesignItem[] items) {
        /*
         * First build a set of items and remove duplicates.
         */
        Set<IDesignItem> itemSet = new HashSet<IDesignItem>(items.length);
        for (IDesignItem item : items)
            itemSet.add(item);
        /*
         * Now throw out any items in the set that also have one
         * of their ancestors in the set -- EXCEPT for items with
         * a parent of null (which have no parent)
         */
        List<IDesignItem> okItems = new ArrayList<IDesignItem>(itemSet.size());
        Set<IDesignItem> doneSet = new HashSet<IDesignItem>(itemSet.size());
        // Walks the original array, not the set, so the result keeps the caller's order and each
        // duplicate is kept only at its first position.
        for (IDesignItem item : items) {
        	if (doneSet.contains(item))
        		continue;
        	doneSet.add(item);
        	IDesignItem tItem = item;
        	while (true) {
            	// Climbs via the DesignItem parent field directly, so every element must be a
            	// DesignItem or this cast throws ClassCastException.
            	tItem = ((DesignItem)tItem).parent;
        		if (tItem == null)
        			break;
            	// Ancestors are checked against the full input set, so an item is dropped even if
            	// its selected ancestor appears later in the array.
            	if (itemSet.contains(tItem)) {
                	item = null;
            		break;
            	}
        	}
        	if (item != null)
        		okItems.add(item);
        }
        IDesignItem[] result = okItems.toArray(new IDesignItem[0]);
        // Under assertions the fast result must match normalizeSLOW element for element, in the
        // same order; changing the filtering or ordering rules here means changing both.
        assert checkNormalize(items, result);
        return result;
    }
	
	private static boolean checkNormalize(IDesignItem[] items, IDesignItem[] newResult) {
		IDesignItem[] oldResult = normalizeSLOW(items);
		assert oldResult.length == newResult.length;
		for (int i = 0; i < oldResult.length; i++)
			assert oldResult[i] == newResult[i];
		return true;
	}
	
	/**
	 * Quadratic reference version kept only for the assertion check: it keeps the first occurrence
	 * of each item that has no ancestor anywhere in the input.
	 */
	private static IDesignItem[] normalizeSLOW(IDesignItem[] items) {
		List<IDesignItem> newItems = new ArrayList<IDesignItem>();
		for (IDesignItem item : items) {
			if (!newItems.contains(item) && !hasAncestorInSet(item, items))
				newItems.add(item);
		}
		return newItems.toArray(new IDesignItem[0]);
	}
	
	private static boolean hasAncestorInSet(IDesignItem item, IDesignItem[] set) {
		for (IDesignItem possibleAncestor : set) {
			if (possibleAncestor.isAncestorOf(item))
				return true;
		}
		return false;
	}
	
	public boolean isInsertionPoint() {
		return isInsertionPoint;
	}

	/**
	 * Only valid on an insertion point; the assertion enforces this when assertions are on,
	 * otherwise false is returned.
	 */
	public boolean getInsertionPointAfter() {
		assert isInsertionPoint;
		return after;
	}
	
	public  IDesignItem getInsertionPointItem() {
		assert isInsertionPoint;
		return item;
	}
	
	@Override
	public boolean equals(Object object) {
		if (object instanceof DesignModelSelection) {
			DesignModelSelection other = (DesignModelSelection) object;
			// Text selection info is compared by reference, so two selections with equal but
			// separate info objects are not equal.
			if (textSelectionInfo != other.textSelectionInfo)
				return false;
			if (isInsertionPoint != other.isInsertionPoint)
				return false;
			// Two insertion points are equal when the item and side match; the element list is not
			// compared further.
			if (isInsertionPoint) {
	    		if (after != other.after || item != other.item)
	    			return false;
	    		else
	    			return true;
			}
		}
    	return super.equals(object);
	}
	
	public static class TextSelectionInfo {
		
		public int numLines;
		public String elementLeadingText;
		public boolean isInsertionPoint;
		public int origOffset;
		public int origLength;
		public int origDocumentLength;
		
		public TextSelectionInfo(int numLines, String elementLeadingText, int origOffset, int origLength, int origDocLength) {
			this.numLines = numLines;
			this.elementLeadingText = elementLeadingText;
			isInsertionPoint = true;
			this.origOffset = origOffset;
			this.origLength = origLength;
			origDocumentLength = origDocLength;
		}
		
		/**
		 * numLines stays 0 and elementLeadingText stays null for a non-insertion-point selection.
		 */
		public TextSelectionInfo(int origOffset, int origLength, int origDocLength) {
			isInsertionPoint = false;
			this.origOffset = origOffset;
			this.origLength = origLength;
			origDocumentLength = origDocLength;
		}
		
		/**
		 * numLines and elementLeadingText only; the offsets and lengths are left out.
		 */
		public String toString() {
			return new StringBuilder("[").
						append(numLines).
						append(",").
						append(elementLeadingText).
						append(",").
						append(elementLeadingText).
						append("]").toString();
		}
	}
	
	public TextSelectionInfo getTextSelectionInfo() {
		return textSelectionInfo;
	}
	
	public void setTextSelectionInfo(TextSelectionInfo textSelectionInfo) {
		this.textSelectionInfo = textSelectionInfo;
	}
	
	private TextSelectionInfo textSelectionInfo = null;

	private final boolean isInsertionPoint;
	private final boolean after;
	private final IDesignItem item;
	private IDesignItem lastSelectedItem = null;
	
	// don't compare these with equals()
	private IDesignItem before = null;
	private IDesignItem parent = null;
	private IDesignItem ancestor = null;
	private boolean gotBeforeAndParent = false;
	private boolean gotAncestor = false;
	
	public IDesignItem getBefore() {
		if (!gotBeforeAndParent)
			calcParentAndBefore();
		return before;
	}
	
	public IDesignItem getParent() {
		if (!gotBeforeAndParent)
			calcParentAndBefore();
		return parent;
	}
	
	public IDesignItem getAncestor() {
		if (!gotAncestor)
			calcAncestor();
		return ancestor;
	}
	
	/**
	 * For a plain selection only the first element decides: a container becomes the parent with
	 * before null (append inside), otherwise the point is after that element among its siblings.
	 */
	private void calcParentAndBefore() {
		
		if (isInsertionPoint()) {
			IDesignItem insertionPointItem = getInsertionPointItem();
			if (getInsertionPointAfter()) {
				parent = insertionPointItem.getParentItem();
				before = insertionPointItem.getNextSibling();
			} else {
				parent = insertionPointItem;
				before = ModelUtils.getFirstNonPropertyChild(insertionPointItem);
			}
		} else if (!isEmpty()) {
			IDesignItem firstItem = iterator().next();
			// Returns without setting the flag, so the next getter call computes again.
			if (firstItem == null)
				return;
			if (firstItem instanceof IContainerInstance) {
				parent = firstItem;
				before = null;
			} else {
				parent = firstItem.getParentItem();
				before = firstItem.getNextSibling();
			}
		}
		
		gotBeforeAndParent = true;
		
	}
	
	/**
	 * Starts at the first item's parent and climbs until it is a proper ancestor of every selected
	 * item. If the chain runs out, ancestor stays null and gotAncestor stays false, so the work is
	 * repeated on the next call.
	 */
	private void calcAncestor() {
		if (isEmpty())
			return;
		ancestor = iterator().next().getParentItem();
		if (ancestor == null)
			return;
		for (Iterator iter = iterator(); iter.hasNext(); ) {
			IDesignItem selected = (IDesignItem) iter.next();
			// move ancestor up the hierarchy until we find one that is an ancestor
			// of this selected item
			while (true) {
				if (ancestor.isAncestorOf(selected)) {
					assert ancestor.isAncestorOf(selected) && ancestor != selected;
					break;
				}
				ancestor = ancestor.getParentItem();
				if (ancestor == null)
					return;
			}
		}
		gotAncestor = true;
	}
	
	public String dump() {
		String result = new String();
		if (isInsertionPoint()) {
			result += "ins.point ";
			result += getInsertionPointAfter() ? "after " : "inside ";
			result += getInsertionPointItem().getName().getName();
		} else if (isEmpty()) {
			result += "empty selection";
		} else {
			result += getFirstElement().getName().getName();
			int num = size();
			if (num > 1)
				result += " + " + (num - 1) + " other(s).";
		}
		return result;
	}
	
	/**
	 * Returns an insertion point just ahead of item: after its previous sibling, or else inside
	 * its parent; null for a null item or the root with no previous sibling.
	 */
	public static DesignModelSelection selectionBefore(IDesignItem item) {
		if (item == null)
			return null;
		IDesignItem prevSibling = item.getPrevSibling();
		if (prevSibling != null)
			return new DesignModelSelection(prevSibling, true);
		IDesignItem parent = item.getParentItem();
		if (parent != null)
			return new DesignModelSelection(parent, false);
		return null;
	}
	
	/**
	 * Starts from the computed parent of the selection, not from the items themselves; true when
	 * ancestor is that parent or one of its ancestors. A null ancestor matches once the chain
	 * ends.
	 */
	public boolean isDescendantOf(IDesignItem ancestor) {
		IDesignItem parent = getParent();
		while (true) {
			if (parent == null || parent == ancestor)
				break;
			parent = parent.getParentItem();
		}
		if (parent == ancestor)
			return true;
		return false;
	}
	
	private boolean allItemsHaveSameParent() {
		IDesignItem parent = null;
		// Note: a null parent (root item) resets the tracker, so a root followed by other items is
		// not caught as a mismatch.
		for (IDesignItem item : (Iterable<IDesignItem>) (Iterable<?>) this) {
			if (parent == null)
				parent = item.getParentItem();
			else if (parent != item.getParentItem())
				return false;
		}
		return true;
	}
	
	private IDesignItem getBottomRightMostItem() {
		return DesignModelGeometry.getBottomRightMostItem(this);
	}
	
	/**
	 * Sorts a copy into document order; the selection must be non-empty or the index is -1.
	 */
	private IDesignItem getLexicallyLastItem() {
		// last item in document order
		Object[] items = sort().toArray();
		return (IDesignItem)items[items.length - 1];
	}
	
	private boolean isAbsoluteLayout(IDesignItem item) {
		if (item instanceof IComponentInstance)
			return ModelUtils.usesAbsolutePositioning((IComponentInstance)item, null);
		return false;
	}
	
    /**
	 * Return an IModelPosition representing a position in the layout to
	 * use for doing pasting.  If the selection is pointing
	 * inside an item, then pasting occurs inside.
	 * 
	 * @param inside if true, paste as the last child of the selected item
	 * when it can take children.  If false, paste after the selected item
	 * as a sibling, or at the root if the selected item is the root item.
	 */
	
    public IDesignModel.IModelPosition getPosition(boolean inside) throws ModelEditException {
		// Any needed insertion position is made first so that getInsertionPosition below can
		// return it.
		makePosition();
		IDesignItem afterItem = null;
		if (isInsertionPoint()) {
			if (!getInsertionPointAfter()) {
				if (item instanceof IInstanceHolder)
					return ((IInstanceHolder)item).getInsertionPosition(2);
				return new DesignModel.DesignModelPosition(item, 2, textSelectionInfo);
			} else {
				afterItem = getInsertionPointItem();
			}
		} else if (size() > 1) {
			// With several items, the most recently selected one wins; otherwise under an absolute
			// layout parent the bottom-right item is used, else the last in document order.
			IDesignItem item = getLastSelectedItem();
			if (item != null) {
				afterItem = item;
			} else if (allItemsHaveSameParent()) {
				IComponentInstance parentItem = null;
				Object firstElement = getFirstElement();
				if (firstElement instanceof IMXMLItem) {
					parentItem = ModelUtils.getContentParent((IMXMLItem)getFirstElement());
					if (isAbsoluteLayout(parentItem))
						afterItem = getBottomRightMostItem();
				}
				if (afterItem == null)
					afterItem = getLexicallyLastItem();
			} else {
				afterItem = getLexicallyLastItem();
			}
		} else if (size() == 1) {
			IDesignItem item = getFirstElement();
			if (inside) {
				if (item instanceof IInstanceHolder && ((IInstanceHolder)item).canInsert())
					return ((IInstanceHolder)item).getInsertionPosition(3);
			}
			afterItem = item;
		} else {
			return new DesignModel.DesignModelPosition(null, 3, textSelectionInfo);
		}
		
		// Pasting after the root is not possible, so it falls back to a position with no item.
		if (!inside && (afterItem == afterItem.getDesignModel().getRootItem()))
			return new DesignModel.DesignModelPosition(null, 3, textSelectionInfo);
		
		return new DesignModel.DesignModelPosition(afterItem, 1, textSelectionInfo);
	}
	
	public IDesignModel.IModelPosition getPosition() throws ModelEditException {
		return getPosition(true);
	}
	
	private void makePosition() throws ModelEditException {
		if (isInsertionPoint()) {
			if (!getInsertionPointAfter()) {
				if (item instanceof IInstanceHolder)
					((IInstanceHolder)item).makeInsertionPosition();
			}
		} else if (size() == 1) {
			IDesignItem item = getFirstElement();
			if ((item instanceof IInstanceHolder) && ((IInstanceHolder)item).canInsert())
				((IInstanceHolder)item).makeInsertionPosition();
		}
	}

    /**
     * Set the last element that was selected in the selection.  Note
     * that the selection does not permit hierarchical or equivalent
     * relationships, so the selected elements must be filtered FIRST,
     * then sort() must be called, and then the item can be given.
     * Any item given must be one of the items in the final selection.
     * 
     * @param item the item selected last (most recent selected).
     * Must not be null.
     */
	public void setLastSelectedItem(IDesignItem item) {
    	lastSelectedItem = item;
    }

    /**
     * Get the item last selected
     * @return the item that was last selected (most recent)
     */
    public IDesignItem getLastSelectedItem() {
    	// Checked only when assertions are on; setLastSelectedItem itself does not verify
    	// membership.
    	assert lastSelectedItem == null || toList().contains(lastSelectedItem);
    	return lastSelectedItem;
    }

	private static class SelectionSorter implements IDesignModel.IDesignModelVisitor {

		/**
		 * Items still in the map have not been visited yet; removal keeps each one to a single
		 * entry in the result.
		 */
		private Map<Object, Object> map = new HashMap<Object, Object>();
		private List<IDesignItem> result = new ArrayList<IDesignItem>();
		
		public SelectionSorter(DesignModelSelection selection) {
			for (Object item : selection)
				map.put(item, item);
		}
		
		public List<IDesignItem> getResult() {
			// Each selected item must be reachable from the root through the visit, or the
			// assertion fails.
			assert map.size() == 0;
			return result;
		}
		
		public void preVisit(IDesignItem item) {
			if (map.containsKey(item)) {
				result.add(item);
				map.remove(item);
			}
		}
		
		public void postVisit(IDesignItem item) {
		}

	}
		 
	/**
	 * Return a new DesignModelSelection with the items sorted in document order
	 * @return the sorted selection, or this selection if there is nothing to sort
	 */
	public DesignModelSelection sort() {
		if (isInsertionPoint())
			return this;
		if (size() < 2)
			return this;
		IDesignModel model = getFirstElement().getDesignModel();
		if (model == null)
			return this;
		SelectionSorter sorter = new SelectionSorter(this);
		ModelUtils.visitIncludingPrivate(model.getRootItem(), sorter);
		// The list constructor normalizes again; lastSelectedItem is not carried over to the
		// sorted copy.
		return new DesignModelSelection(sorter.getResult());
	}
	
	/**
	 * Implements Iterable interface, so that the selection can be
	 * iterated over directly.<br>
	 * The objects are assumed to be IDesignItem objects; any that are
	 * not are left out.
	 * @return an Iterator over the items in the selection, of type IDesignItem
	 */
	public Iterator<IDesignItem> iterator() {
		return toList().iterator();
	}
	
	public List<IDesignItem> toList() {
		List<IDesignItem> result = new ArrayList<IDesignItem>();
		for (Object item : super.toList()) {
			if (item instanceof IDesignItem)
				result.add((IDesignItem)item);
			else
				assert false;
		}
		return result;
	}
	
	public List<IMXMLItem> getMXMLItems() {
		List<IMXMLItem> result = new ArrayList<IMXMLItem>();
		for (Object item : super.toList()) {
			if (item instanceof IMXMLItem)
				result.add((IMXMLItem)item);
			else
				assert false;
		}
		return result;
	}

	public static interface IFilterFunction<T> {
	  public boolean include(T item);
	}

	public DesignModelSelection filter(IFilterFunction<IDesignItem> filterFunc) {
		if (isInsertionPoint())
			return filterFunc.include(getInsertionPointItem()) ? this : new DesignModelSelection();
		List<IDesignItem> newList = toList();
		for (Iterator<IDesignItem> iter = newList.iterator(); iter.hasNext(); ) {
			IDesignItem item = iter.next();
			if (!filterFunc.include(item))
				iter.remove();
		}
		DesignModelSelection result = new DesignModelSelection(newList);
		// The last selected item is kept only if it survived the filter and normalize.
		if (newList .contains(lastSelectedItem))
			result.setLastSelectedItem(lastSelectedItem);
		return result;
	}
	
	public List<? extends IInstance> getInstances() {
		List<IInstance> result = new ArrayList<IInstance>();
		for (Object item : super.toList()) {
			// Properties are unwrapped to their values; anything that is neither an instance nor a
			// holder is skipped.
			if (item instanceof IProperty)
				item = ((IProperty)item).getValue();
			if (item instanceof IInstance)
				result.add((IInstance)item);
			else if (item instanceof IInstanceHolder)
				result.addAll(((IInstanceHolder)item).getInstances());
		}
		return result;
	}
	
	public DesignModelSelection add(IMXMLItem newItem) {
		List<IDesignItem> items = new ArrayList<IDesignItem>(toList());
		items.add(newItem);
		// Normalize may drop newItem if an ancestor is already selected, yet it is still set as
		// last selected.
		DesignModelSelection result = new DesignModelSelection(items);
		result.setLastSelectedItem(newItem);
		return result;
	}
	
	/**
	 * Remove all descendants of the given IDesignItem objects from the selection.<br>
	 * If the selection changes, then a new, modified DesignModelSelection object is created and returned.
	 * If the selection does NOT change, then the current object is returned.
	 * @param items descendants of these objects are removed
	 * @return possibly a new DesignModelSelection object with the same selection less the items given.<br>
	 * May return this object if nothing is changed.
	 */
	public DesignModelSelection removeDescendants(Collection<IDesignItem> items) {
		List<IDesignItem> selectedList = new ArrayList<IDesignItem>(toList());
		for (Iterator<?> iter = selectedList.iterator(); iter.hasNext(); ) {
 			Object selected = iter.next();
 			if (selected instanceof IDesignItem) {
	 			for (IDesignItem possibleAncestor : items) {
	 				// An item equal to one of the given items is removed too, not only strict
	 				// descendants.
	 				if (possibleAncestor == selected || possibleAncestor.isAncestorOf((IDesignItem) selected)) {
	 					iter.remove();
	 					break;
	 				}
	 			}
 			}
		}
		assert selectedList.size() <= size();
		// Removal is detected by size alone; this works because the list only shrinks.
		boolean anythingRemoved = selectedList.size() < size();
		return anythingRemoved ? new DesignModelSelection(selectedList) : this;
	}
	
	public boolean isRootIncluded() {
		for (IDesignItem item : (Iterable<IDesignItem>) (Iterable<?>) this) {
			// An item with no parent is treated as the root.
			if (item.getParentItem() == null)
				return true;
		}
		return false;
	}
	
	@Override
	public IDesignItem getFirstElement() {
		return (IDesignItem) super.getFirstElement();
	}

}
