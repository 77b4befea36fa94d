package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds items that have no tag of their own; its offset, length, range and text all come from its
 * children.
 */
public class VirtualArray extends SimpleMXMLItem implements IData, IArray, IVirtual {
	private List<IMXMLItem> items = new ArrayList<IMXMLItem>();

    @Override
    public void toXML(StringBuilder result,int depth,boolean pretty) {
    	boolean first = true;
    	for (IMXMLItem child : items) {
    		if (!first) {
    			// Children are separated by the default line delimiter, with nothing after the
    			// last one.
    			result.append(getModel().getTextProvider().getDefaultLineDelimiter());
    		}
    		first = false;
    		((MXMLItem)child).toXML(result,depth,pretty);
    	}
    }
    
	@Override
	public String getTextLines(String content) {
		// This code seems to assume that the items are printed right after one
		// another, which might be incorrect in the case that the text in the
		// surrounding XML document has some other text between the elements.
		StringBuffer result = new StringBuffer();
		Iterator<IMXMLItem> iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem)iter.next();
			result.append(item.getTextLines(content));
		}
		return result.toString();
	}

	/**
	 * Create a new instance of the given class as a child of this array,
	 * positioned relative to the given item.
	 * 
	 * @param name (XMLName) The name of the class to instantiate.
	 * 
	 * @param before (IMXMLItem) The item we are creating this data item
	 * before.
	 * 
	 * @param parts (int) The representations in which the result should
	 * operate.
	 */
	public IInstance newInstance(XMLName name, IMXMLItem before, int parts) throws ModelEditException
    {
 		beginEdit();
 		
 		try {
 			// The new child is placed before the given item, at offset 0 relative to it.
 			IDesignModel.IModelPosition position = new DesignModel.DesignModelPosition(before,0);
 	 		return ((IInstance)Tag.doNewChildTag(this,getMXMLModel(),name,position,parts,false));
 		} finally {
 			endEdit();
 		}
    }

	/**
	 * Create a newly constructed child of this item representing the given
	 * class name, positioned at an appropriate child location given this
	 * selection. Throws an exception if the position is illegal or if the
	 * class isn't valid as a child in that position.
	 */
	public @Override IMXMLItem newChild(XMLName name, DesignModelSelection selection, int parts) throws ModelEditException
   {
		beginEdit();
		
		try {
			// With a null selection, a null position is passed on and the placement is left to
			// doNewChildTag.
			IDesignModel.IModelPosition position = selection == null ? null : selection.getPosition();
	 		return Tag.doNewChildTag(this,getMXMLModel(),name,position,parts,false);
		} finally {
			endEdit();
		}
    }

	/**
	 * Create a newly constructed child of this item representing the given
	 * class name, positioned immediately before the specified child. Throws an
	 * exception if the position is before is not a child of the specified
	 * parent, or if the given class is not allowed as a child at the given
	 * position.
	 */
	public IMXMLItem newChild(XMLName name, IMXMLItem before, int parts) throws ModelEditException
   {
		return newChild(name, DesignModelSelection.selectionBefore(before), parts);
    }

	/**
	 * See interface.
	 */
	public int size() {
		return items.size();
	}

	/**
	 * See interface.
	 */
	public IMXMLItem get(int index) throws IndexOutOfBoundsException {
		return items.get(index);
	}

	public Iterator<IMXMLItem> iterator() {
		return items.iterator();
	}

	@Override
    public List<IMXMLItem> getChildren() {
		return items;
	}

	@Override
    public boolean hasChildren() {
		if (items.size() > 0)
			return true;
		else 
			return false;
	}

	@Override
    void doAddItem(MXMLItem item) {
		items.add(item);
		item.setParent(this);
	}

	@Override
   public int indexOf(IDesignItem item) {
		return items.indexOf(item);
	}

	@Override
   public IDesignItem itemAt(int index) {
		// An index past the end returns null, but a negative index still throws.
		if (index < items.size())
			return items.get(index);
		else
			return null;
	}

    @Override
    public boolean isVirtual() { return true; }

    @Override
    boolean doSanityCheck(String content) {
        super.doSanityCheck(content);
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
        	IMXMLItem item = (IMXMLItem)iterator.next();
            // Only instances and unknown tags may be direct items.
            assert (item instanceof IInstance || item instanceof IUnknownTag);
        }
        return Tag.sanityCheck(this,items,content);
    }

	@Override
    void adjust(int start,int amt,int oldLen,int newLen) {
		Iterator<IMXMLItem> iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem)iter.next();
			item.adjust(start,amt,oldLen,newLen);
		}
	}
	
	@Override
   List<MXMLItem> getChildTagsLexical() {
		List<MXMLItem> result = new ArrayList<MXMLItem>();
		for (IMXMLItem item : items) {
			// Nested virtual items are flattened, so the result holds only the real tags in order.
			if (item.isVirtual()) {
				result.addAll(((MXMLItem)item).getChildTagsLexical());
			} else {
				if (item instanceof Tag) {
					result.add((MXMLItem)item);
				}
			}
		}
		
		return result;
	}
	
	@Override
	boolean hasVirtualChildren() {
		assert (false);
		Iterator<IMXMLItem> iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem)iter.next();
			if (item.isVirtual()) return true;
		}
		return false;
	}
	
	@Override
   void doRemoveChild(MXMLItem child) {
		assert(items.contains(child));
		items.remove(child);
	}

	@Override
	boolean canBePruned() {
		if (items.size() == 0) {
			return true;
		} else {
			return false;
		}
	} 
	
	public void remove() throws ModelEditException {
		beginEdit();
		
		try {
			changing(DesignModelEvent.Type.DELETE);
			MXMLItem parent = (MXMLItem)getParent();
			// The parent removes this array from its children; the items stay inside this array.
			parent.doRemoveChild(this);
			doSanityCheck();
			changed(DesignModelEvent.Type.DELETE);
		} finally {
			endEdit();
		}
	}

	@Override
   void disconnectChild(MXMLItem child) {
		child.disconnecting();
		
		assert(items.contains(child));
		items.remove(child);
	}

	@Override
	Range getRange() {
		Range result = new Range();
		result.setEmpty();

		Iterator<IMXMLItem> iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem)iter.next();
			result = Range.combine(result,item.getRange());
		}
		return result;
	}

	@Override
	void removeText() {
		Iterator<IMXMLItem> iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem)iter.next();
			// Every child is disconnected first, and then the combined range of all children is
			// cut from the text in a single step.
			item.disconnecting();
		}
		getMXMLModel().mxmlWriter.removeRange(getRange());
		setHasText(false);
	}

	@Override
   public int doGetOffset() {
		// Compute offset on the fly from the first item.
		if (items.size() > 0)
			return ((MXMLItem)items.get(0)).doGetOffset();
		else
			return 0;
	}
	
	@Override
   public int doGetLength() {
		// Compute length on the fly from the first and last items.
		if (items.size() > 0)
			return ((MXMLItem)items.get(items.size()-1)).getEndIndex()-doGetOffset();
		else
			return 0;
	}

	@Override
   void insertText(String text, int start) {
		boolean previous = getUnderConstruction();
		// Sets under-construction while the children insert text; finally restores the previous
		// value even if an insert throws.
		setUnderConstruction(true);
		try {
			// Only -1 is accepted here, and it is passed on to each child unchanged.
			assert start == -1;
			Iterator<IMXMLItem> iter = items.iterator();
			while (iter.hasNext()) {
				MXMLItem item = (MXMLItem)iter.next();
				item.insertText(text, start);
			}
		} finally {
			setUnderConstruction(previous);
		}
	}

	@Override
   void doAddItem(MXMLItem item, MXMLItem before) {
		if (before == null) {
			items.add(item);
		} else {
			// Should add it in the position right BEFORE the given position
			int index = items.indexOf(before);
			items.add(index, item);
		}
		item.setParent(this);
	}

	@Override
	public boolean hasChild(IMXMLItem item) {
		return items.contains(item);
	}
	
	/**
	 * Return null if not found, else return first with given id.
	 */
	@Override
	public IMXMLItem findDescendent(String id) {
		Iterator<IMXMLItem> iter = items.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem)iter.next();
			// Search is depth-first: each item's own id is checked before its descendants, and the
			// first match is returned.
			if (item.hasID(id)) {
				return item;
			} else {
				IMXMLItem result = item.findDescendent(id);
				if (result != null) {
					return result;
				}
			}
		}
		return null; // Not found
	}

    @Override
    public void visitNonAttributes(IMXMLItem.IDesignModelPreVisitor visitor) {
        visitor.preVisit(this);

        int size = items.size();
        for (int i = 0; i < size; i++ ) {
            items.get(i).visitNonAttributes(visitor);
        }
    }

    public IMXMLItem getItem() {
        return this;
    }

    public void makeItem() throws ModelEditException {
        assert(false);
    }

	/**
	 * See interface.
	 */
	public List<? extends IInstance> getInstances() {
		return CollectionsUtil.filter(getNonPropertyChildren(), IInstance.class);
	}
	
	/**
	 * See interface.
	 */
	public boolean canInsert() {
		return true;
	}

	/**
	 * See interface.
	 */
	public IDesignModel.IModelPosition getInsertionPosition( int relationship ) {
		// The makeInsertionPosition method below does nothing, since positions here can be taken
		// directly.
		return getPosition(relationship);
	}

	/**
	 * See interface.
	 */
	public void makeInsertionPosition() throws ModelEditException {
	}
}
