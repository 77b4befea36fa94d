package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.Iterator;
import java.util.List;

/* package */class SArray extends SData<IArray> implements IArray {

	public IInstance newInstance(XMLName xmlName, IMXMLItem before, int insertionStrategy) throws ModelEditException {
		return (IInstance)newChild(xmlName, before, insertionStrategy);
	}

	/**
	 * Creates the child on the base model and returns its stateful wrapper; before must be null or
	 * a stateful item, since its base item becomes the base-side anchor.
	 */
	public IMXMLItem newChild(XMLName xmlName, IMXMLItem before,
			int insertionStrategy) throws ModelEditException {
		assert before == null || before instanceof SMXMLItem;
		assert xmlName != null;
		// The whole creation sits in one edit bracket, and endEdit always runs in finally, even
		// when the base side throws.
		beginEdit();
		try {
			// A real array delegates to the base array directly, so the stateful result comes from
			// finishCreateBaseObject.
			if (!isVirtual()) {
				// Easy case, where the base has the array for real.
				IBaseMXMLItem beforeBase = (before == null) ? null : ((SMXMLItem<?>)before).getBaseItem();
				IMXMLItem baseResult = getBaseItemAsType().newChild(xmlName, beforeBase, insertionStrategy);
				return finishCreateBaseObject((IBaseMXMLItem)baseResult);
			} else {
				// A virtual array has no base node of its own, so the child is created through the
				// grandparent's array accessor for the parent's property name; that path needs a
				// component property under a component instance.
				IMXMLItem parent = getParent();
				if (!(parent instanceof SComponentProperty)) {
					// Pretty sure this is impossible.
					assert false;
					// Any other parent shape returns null when assertions are off, so callers must
					// allow for a null child.
					return null;
				}

				IMXMLItem grandparent = parent.getParent();
				if (!(grandparent instanceof SComponentInstance)) {
					// Shouldn't be possible.
					assert false;
					return null;
				}

				String propertyName = ((SComponentProperty)parent).getPropertyName();
				return ((IComponentInstance)grandparent).getArrayAccessor(propertyName).newChild(
						xmlName, before, insertionStrategy);
			}
		} finally {
			endEdit();
		}
	}

	/**
	 * Size, indexing and iteration all count only non-property children, so property children
	 * never appear as array elements.
	 */
	public int size() {
		return getNonPropertyChildren().size();
	}

	public IMXMLItem get(int index) throws IndexOutOfBoundsException {
		return getNonPropertyChildren().get(index);
	}

	/*
	 * Maybe these three Array-specific methods are dodgy...?
	 */
	
	public Iterator<IMXMLItem> iterator() {
		return new java.util.ArrayList<IMXMLItem>(getNonPropertyChildren()).iterator();
	}
	
	/**
	 * An array has no single item of its own, so this returns null and makeItem does nothing once
	 * assertions are off.
	 */
	public IMXMLItem getItem() {
		assert false;
		return null;
	}
	
	public void makeItem() throws ModelEditException {
		assert false;
	}
	
	/**
	 * Keeps only the non-property children that are IInstance, so data items that are not
	 * instances are dropped.
	 */
	public List<? extends IInstance> getInstances() {
		// Question: for contexts where we don't have the identity of the array property,
		// maybe this is the best we can do.
		return CollectionsUtil.filter(getNonPropertyChildren(), IInstance.class);
	}
	
	public boolean canInsert() {
		// Does it make sense for this to return false?
		return true;
	}

	public IDesignModel.IModelPosition getInsertionPosition(int insertionStrategy) {
		return getPosition(insertionStrategy);
	}

	/**
	 * Left empty because the array itself is always the insertion position, so there is nothing to
	 * create.
	 */
	public void makeInsertionPosition() throws ModelEditException {
		// This means that the "self" relationship doesn't make sense.
	}
	
}
