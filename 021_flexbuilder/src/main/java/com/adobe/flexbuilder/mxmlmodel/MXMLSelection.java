/*
 * Extends an Eclipse structured selection of MXML items so that it can also stand for an insertion
 * point: an item plus a flag saying whether new content goes after it or inside it. From either
 * form it works out, and caches, the parent and following item where content would be inserted.
 * getPosition turns the selection into a model position for a new element, using the last selected
 * item, the parent's layout, or document order through sort. Text offsets can be attached as
 * TextSelectionInfo, and equals compares that record along with the insertion-point state.
 */
package com.adobe.flexbuilder.mxmlmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A selection of one or more MXML elements from an MXMLModel
 */
public class MXMLSelection extends StructuredSelection implements IStructuredSelection
{
	public MXMLSelection()
	{
		super();
	}
	
	public MXMLSelection( IMXMLItem element )
	{
		super(element);
	}
	
	public MXMLSelection( IMXMLItem[] elements )
	{
		super(elements);
	}
	
	public MXMLSelection( List elements )
	{
		super(elements);
	}
	
	/**
	 * The item is also the selection's only element; when after is false, calcParentAndBefore
	 * treats the item as the parent and inserts ahead of its first non-property child.
	 */
	public MXMLSelection( IMXMLItem item, boolean after )
	{
		super(item);
		this.isInsertionPoint = true;
		this.item = item;
		this.after = after;
	}
	
	/**
	 * Only the elements are copied; insertion-point state, text info and the last selected item
	 * start out unset.
	 */
	public MXMLSelection( IStructuredSelection other )
	{
		super(other.toArray());
	}
	
	/**
	 * Insertion points are maintained as an IMXMLItem and a before/after flag.
	 */
	private boolean isInsertionPoint = false;
	private IMXMLItem item = null;
	private boolean after = false;
	public boolean isInsertionPoint()					{ return this.isInsertionPoint; }
	/**
	 * With assertions disabled, calling this on a plain selection just returns false rather than
	 * failing.
	 */
	public boolean getInsertionPointAfter() 			{ assert this.isInsertionPoint; return after; }
	public IMXMLItem getInsertionPointItem() 			{ assert this.isInsertionPoint; return item; }
	
	public boolean equals(Object object)
	{
		if ( object instanceof MXMLSelection )
		{
			MXMLSelection other = (MXMLSelection) object;
			// Compared by reference, so two selections holding separate but identical
			// TextSelectionInfo objects are unequal.
			if (this.textSelectionInfo != other.textSelectionInfo)
				return false;
			if (this.isInsertionPoint != other.isInsertionPoint)
				return false;
			if ( this.isInsertionPoint )
			{
				// Items are compared by identity; a non-insertion-point pair falls through to the
				// element comparison below.
				if (this.after == other.after && this.item == other.item)
					return true;
				else
					return false;
			}
		}
		return super.equals(object);
	}
	
	/**
	 * Records the offset, length and document length of a text selection; the insertion-point form
	 * also keeps the newline count and the whitespace before the insertion point.
	 */
	static class TextSelectionInfo
	{
		int numLines;			// used only if insertion point is in empty space between elements
		String elementLeadingText;
		boolean isInsertionPoint;
		int origOffset;
		int origLength;
		int origDocumentLength;
		
		TextSelectionInfo(int numLines, String elementLeadingText, int origOffset, int origLength, int origDocumentLength)
		{
			this.numLines = numLines;
			this.elementLeadingText = elementLeadingText;
			this.isInsertionPoint = true;
			this.origOffset = origOffset;
			this.origLength = origLength;
			this.origDocumentLength = origDocumentLength;
		}
		
		/**
		 * numLines stays 0 and elementLeadingText stays null in this form.
		 */
		TextSelectionInfo(int origOffset, int origLength, int origDocumentLength)
		{
			isInsertionPoint = false;
			this.origOffset = origOffset;
			this.origLength = origLength;
			this.origDocumentLength = origDocumentLength;
		}
		
		public String toString()
		{
			return (new StringBuffer("[")).append(numLines).append(",").append(elementLeadingText).append(",").append(elementLeadingText).append("]").toString();
		}
	}
	
	private TextSelectionInfo textSelectionInfo = null;
	
	TextSelectionInfo getTextSelectionInfo() 					{ return textSelectionInfo; }
	void setTextSelectionInfo(TextSelectionInfo textSelectionInfo)	{ this.textSelectionInfo = textSelectionInfo; }
	
	// Selections that indicate insertion points may have *either* a parent or a before
	// or both (in the case of insertion into empty leaf)
	IMXMLItem getBefore() {
		// Computed once on first use; later changes to the model or to this selection are not
		// reflected.
		if ( !gotBeforeAndParent )
			calcParentAndBefore();
		return before;
	}
	public IMXMLItem getParent() {
		if ( !gotBeforeAndParent )
			calcParentAndBefore();
		return parent;
	}
	private IMXMLItem before = null;
	private IMXMLItem parent = null;
	private boolean gotBeforeAndParent = false;
	
	private void calcParentAndBefore()
	{
		if ( isInsertionPoint() )
		{
			IMXMLItem item = getInsertionPointItem();
			// After: the item's parent receives the content, ahead of the item's next sibling.
			if ( getInsertionPointAfter() )
			{
				parent = item.getParent();
				before = item.getNextSibling();
			}
			else
			{
				parent = item;
				before = ModelUtils.getFirstNonPropertyChild(item);
			}
		}
		else if ( !isEmpty() )
		{
			IMXMLItem firstItem = (IMXMLItem) this.iterator().next();
			// Returns without setting the flag, so the calculation is retried on every call and
			// both results stay null.
			if (firstItem == null)
				return;
			// A selected container receives the content itself with no following item; any other
			// item is treated like an "after" insertion point.
			if (firstItem instanceof ContainerInstance)
			{
				parent = firstItem;
				before = null;
			}
			else
			{
				parent = firstItem.getParent();
				before = firstItem.getNextSibling();
			}
		}
		gotBeforeAndParent = true;
	}


	/**
	 * DEBUG: A string representation of this selection
	 * suitable for printing in the log
	 */
	public String dump()
	{
		String result = new String();
		if (isInsertionPoint())
			result += "ins.point " + (getInsertionPointAfter() ? "after " : "inside ") + getInsertionPointItem().getName().getName();
		else if (isEmpty())
			result += "empty selection";
		else
		{
			result += ((IMXMLItem) this.getFirstElement()).getName().getName();
			if (this.size() > 1)
				result += " + " + (this.size() - 1) + " other(s).";
		}
		return result;
	}
	
	public static MXMLSelection selectionBefore(IMXMLItem item)
	{
		// Returns null for a null item or for a root item with no previous sibling.
		if (item == null)
			return null;
		IMXMLItem prevSibling = item.getPrevSibling();
		if ( prevSibling != null )
			return new MXMLSelection(prevSibling, true);
		else {
			IMXMLItem parent = item.getParent();
			if ( parent != null )
				return new MXMLSelection(parent, false);
		}
		return null;
	}
	
	public boolean isDescendantOf(IMXMLItem ancestor)
	{
		IMXMLItem parent;
		// move up test element from selection, looking for ancestor
		for ( parent = getParent(); parent != null; parent = parent.getParent() )
		{
			if ( parent == ancestor )
				break;
		}
		// A null ancestor always yields true, since the walk ends at null.
		return (parent == ancestor);
	}

	/**
	 * True if the item is a container whose definition has no visible children.
	 */
	private boolean isInsertableContainer(IMXMLItem item)
	{
		if ( item instanceof IContainerInstance && !((IContainerInstance) item).definitionHasVisibleChildren() )
			return true;
		return false;
	}
	
	private boolean allItemsHaveSameParent()
	{
		IMXMLItem parent = null;
		Iterator iter = this.iterator();
		while ( iter.hasNext() )
		{
			IMXMLItem item = (IMXMLItem) iter.next();
			// A null parent is replaced by the next item's parent, so root items are never counted
			// as a mismatch; an empty selection returns true.
			if ( parent == null )
				parent = item.getParent();
			else if ( parent != item.getParent() )
				return false;
		}
		return true;
	}
	
	private static class ComponentLoc
	{
		IComponentInstance component;
		int x;
		int y;
		public ComponentLoc(IComponentInstance component, int x, int y)
		{
			this.component = component;
			this.x = x;
			this.y = y;
		}
	}
	
	/**
	 * Returns the component in this selection farthest from the top left
	 * corner of the selected components (by squared distance).
	 */
	private IMXMLItem getBottomRightMostItem()
	{
		// For example, components at (10,20), (30,5) and (0,40) give min (0,5) and squared
		// distances 325, 900 and 1225, so the third is returned. Non-component items are ignored,
		// and null is returned if there are none.
		int minX = 99999999;
		int minY = 99999999;
		List components = new ArrayList();
		Iterator iter = this.iterator();
		while ( iter.hasNext() )
		{
			IMXMLItem item = (IMXMLItem) iter.next();
			if ( item instanceof IComponentInstance )
			{
				IComponentInstance itemComponent = (IComponentInstance) item;
				String x = itemComponent.getFilteredPropertyStringValue("x");
				String y = itemComponent.getFilteredPropertyStringValue("y");
				if (x==null) x = "0";
				if (y==null) y = "0";
				// Decimal values such as "10.5" are truncated; a missing or non-numeric x or y
				// counts as 0.
				int iX, iY;
				try { iX = (int) Double.parseDouble(x); } catch (NumberFormatException e) { iX = 0; }
				try { iY = (int) Double.parseDouble(y); } catch (NumberFormatException e) { iY = 0; }
				components.add(new ComponentLoc(itemComponent, iX, iY));
				if (iX < minX)
					minX = iX;
				if (iY < minY)
					minY = iY;
			}
		}
		IMXMLItem result = null;
		int maxDistance = -1;
		Iterator locIter = components.iterator();
		while ( locIter.hasNext() )
		{
			ComponentLoc loc = (ComponentLoc) locIter.next();
			int distance = (loc.x-minX)*(loc.x-minX) + (loc.y-minY)*(loc.y-minY);
			// The strict comparison keeps the earliest item when distances tie.
			if ( distance > maxDistance )
			{
				maxDistance = distance;
				result = loc.component;
			}
		}
		return result;
	}

	/**
	 * Returns the lexically last item in this selection.
	 */
	private IMXMLItem getLexicallyLastItem()
	{
		// If sort cannot reach a model, this is the last item in selection order rather than
		// document order.
		Object[] items = this.sort().toArray();
		return (IMXMLItem) items[items.length-1];
	}
	
	private boolean isAbsoluteLayout(IMXMLItem item)
	{
		if (item instanceof IComponentInstance)
		{
			IComponentInstance itemComponent = (IComponentInstance) item;
			// A Canvas always counts; an Application counts only when its layout property is
			// exactly "absolute".
			if (itemComponent.isInstanceOf("mx.containers.Canvas"))
				return true;
			if (itemComponent.isInstanceOf("mx.core.Application"))
			{
				String layout = itemComponent.getPropertyStringValue("layout");
				if (layout == null)
					return false;
				return layout.equals("absolute");
			}
		}
		return false;
	}
	
	/**
	 * Calculate the preferred insertion position for a new element based on this selection.
	 */
	public IMXMLModel.IModelPosition getPosition()
	{
		// Precedence: an inside insertion point, an after insertion point, then for several items
		// the last selected item, then bottom-right on an absolute-layout shared parent, otherwise
		// the last item in document order.
		IMXMLItem afterItem = null;
		if ( this.isInsertionPoint() )
		{
			if ( ! this.getInsertionPointAfter() )
				return new AbstractMXMLModel.ModelPosition( this.getInsertionPointItem(), 2 );
			else
				afterItem = this.getInsertionPointItem();
		}
		else if ( size() > 1 )
		{
			IMXMLItem item = getLastSelectedItem();
			if ( item != null )
				afterItem = item;
			else if ( allItemsHaveSameParent() )
			{
				IMXMLItem parent = ((IMXMLItem) this.getFirstElement()).getParent();
				// For example, two buttons on a Canvas at (0,0) and (50,50) with no last selected
				// item place the new element after the second button.
				if ( isAbsoluteLayout(parent) )
					afterItem = this.getBottomRightMostItem();
				else
					afterItem = this.getLexicallyLastItem();
			}
			else
				afterItem = this.getLexicallyLastItem();
		}
		else if ( size() == 1 )
		{
			IMXMLItem item = (IMXMLItem) this.getFirstElement();
			// A lone container that qualifies receives the element itself instead of having it
			// placed after it.
			if ( isInsertableContainer(item))
				return new AbstractMXMLModel.ModelPosition( item, 3 );
			afterItem = item;
		}
		else // size==0
			return new AbstractMXMLModel.ModelPosition( null, 2 );
		return new AbstractMXMLModel.ModelPosition( afterItem, 1 );
	}


	/**
	 * Visitor that collects the selected items in model traversal order.
	 */
	private static class SelectionSorter implements IMXMLModel.IMXMLModelVisitor
	{
		/**
		 * Used as a set: each selected item is removed the first time the traversal reaches it, so
		 * it is added to the result only once.
		 */
		private Map map = new HashMap();
		private List result = new ArrayList();
		public SelectionSorter(MXMLSelection selection)
		{
			Iterator iter = selection.iterator();
			while ( iter.hasNext() )
			{
				Object next = iter.next();
				map.put(next, next);
			}
		}
		public List getResult()
		{
			// Holds only when every selected item was reached during the model traversal.
			assert map.size()==0;
			return result;
		}
		public void preVisit(IMXMLItem item) {
			if ( map.containsKey(item) )
			{
				result.add(item);
				map.remove(item);
			}
		}
		public void postVisit(IMXMLItem item) {
			;
		}
	}
	public MXMLSelection sort()
	{
		// Insertion points, selections with fewer than two items, and items without a model come
		// back unchanged as this same object.
		if (this.isInsertionPoint())
			return this;
		if (this.size() < 2)
			return this;
		IMXMLItem firstItem = (IMXMLItem) this.getFirstElement();
		IMXMLModel model = firstItem.getModel();
		if (model==null)
			return this;
		SelectionSorter sorter = new SelectionSorter(this);
		model.visit(sorter);
		// The new selection keeps only the elements; the last selected item, text info and
		// insertion state are not carried over, and items the traversal never reached are dropped.
		return new MXMLSelection(sorter.getResult());
	}
	
	private IMXMLItem lastSelectedItem = null;
	public void setLastSelectedItem(IMXMLItem item) 	{ lastSelectedItem = item; }
	public IMXMLItem getLastSelectedItem() 	
	{ 
		// toList builds a copy on each call, but only when assertions are enabled.
		assert lastSelectedItem == null || toList().contains(lastSelectedItem);
		return lastSelectedItem; 
	}
}
