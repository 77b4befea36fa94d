package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContentHolder;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/* package */class SContentHolder extends SComponentInstance
		implements IContentHolder {

	// The lovely IInstanceParent interface. Just two ways to get at the existing instances,
	// plus some operations for inserting new ones.
	
	// For the former, we just delegate to the content array accessor.
	public List<? extends IInstance> getInstances() {
		return getContentArrayAccessor().getInstances();
	}

	// For insertion, we delegate as well, but we guard in order to prevent insertion at all
	// in the case where the base's content holder also has visible instance children.
	public boolean canInsert() {
		// Insertion is blocked when the base definition already shows visible children, even if
		// the content array would accept them.
		if (ModelUtils.definitionHasVisibleChildren((IContentHolder)getBaseItemAsType())) {
			return false;
		}

		return getContentArrayAccessor().canInsert();
	}

	public IDesignModel.IModelPosition getInsertionPosition(int insertionStrategy) {
		return getContentArrayAccessor().getInsertionPosition(insertionStrategy);
	}

	public void makeInsertionPosition() throws ModelEditException {
		getContentArrayAccessor().makeInsertionPosition();
	}

	public IInstance newInstance(XMLName xmlName, IMXMLItem before,	int insertionStrategy) throws ModelEditException {
		return getContentArrayAccessor().newInstance(xmlName, before, insertionStrategy);
	}

	private IArray contentArrayAccessor;

	/**
	 * The accessor is cached on first use; without a default property name it is a null-object
	 * accessor, so later lookups never see null.
	 */
	private IArray getContentArrayAccessor() {
		if (contentArrayAccessor == null) {
			String defaultPropertyName = getDefaultPropertyName();
			if (defaultPropertyName != null) {
				contentArrayAccessor = this.getArrayAccessor(defaultPropertyName);
			} else {
				// At least we'll be null-safe (a little).
				contentArrayAccessor = new NullArrayAccessor();
			}
		}
		
		return contentArrayAccessor;
	}
	
	// IContentHolder.getContent. We'll use the content array as the list source.
	public List<? extends IMXMLItem> getContent() {
		List<IMXMLItem> result = new ArrayList<IMXMLItem>();
		for (IMXMLItem item : getContentArrayAccessor()) {
			result.add(item);
		}
		
		return result;
	}

	// As promised above, a null-object implementation of the content array accessor, to avoid null checks.
	private static class NullArrayAccessor implements IArray {

		public IMXMLItem get(int index) throws IndexOutOfBoundsException {
			return null;
		}

		public IMXMLItem getItem() {
			return null;
		}

		public Iterator<IMXMLItem> iterator() {
			return Collections.<IMXMLItem>emptyIterator();
		}

		public void makeItem() throws ModelEditException {
		}

		public IMXMLItem newChild(XMLName xmlName, IMXMLItem before,
				int insertionStrategy) throws ModelEditException {
			return null;
		}

		public int size() {
			return 0;
		}

		public boolean canInsert() {
			return false;
		}

		public IDesignModel.IModelPosition getInsertionPosition(int insertionStrategy) {
			return null;
		}

		public List<? extends IInstance> getInstances() {
			return Collections.<IInstance>emptyList();
		}

		public void makeInsertionPosition() throws ModelEditException {
		}

		public IComponentInstance newComponentInstance(XMLName xmlName,
				IMXMLItem before, int insertionStrategy)
				throws ModelEditException {
			return null;
		}

		public IInstance newInstance(XMLName xmlName, IMXMLItem before,
				int insertionStrategy) throws ModelEditException {
			return null;
		}

		public IInstance newInstance(String className,
				IDesignModel.IModelPosition insertionPosition) throws ModelEditException {
			return null;
		}

		public IInstance newInstance(String className,
				IDesignModel.IModelPosition insertionPosition, int newItemRelation)
				throws ModelEditException {
			return null;
		}
		
	}
}
