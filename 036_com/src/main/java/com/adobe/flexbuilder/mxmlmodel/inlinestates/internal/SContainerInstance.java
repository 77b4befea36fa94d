/*
 * Stateful view of a container component. It inserts a child by unwrapping the stateful
 * before-item to its base item, creating the child on the base container, and wrapping the result
 * with finishCreateBaseObject, all inside a begin/end edit pair. Whether insertion is allowed
 * comes from the base container, while the insertion position and the instance list come from this
 * item's own non-property children.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.List;

/* package */class SContainerInstance extends SComponentInstance
		implements IContainerInstance {

	public IInstance newInstance(XMLName xmlName, IMXMLItem before, int insertionStrategy) throws ModelEditException {
		beginEdit();
		try {
			// The before-item must be null or an SMXMLItem, or the cast fails.
			IMXMLItem beforeBase = (before == null) ? null : ((SMXMLItem<?>)before).getBaseItem();
			IMXMLItem baseResult = ((IContainerInstance)getBaseItem()).newComponentInstance(xmlName,
					beforeBase, insertionStrategy);

			return (IInstance)finishCreateBaseObject((IBaseMXMLItem)baseResult);
		} finally {
			endEdit();
		}
	}

	public IComponentInstance newComponentInstance(XMLName className) throws ModelEditException {
		// Passes a null before-item and insertion strategy 0 to the three-argument overload.
		return newComponentInstance(className, null, 0);
	}

	public List<? extends IInstance> getInstances() {
		return CollectionsUtil.filter(getNonPropertyChildren(), IInstance.class);
	}
	
	public boolean canInsert() {
		// Let's see if this is what we really mean...
		return ((IContainerInstance)getBaseItem()).canInsert();
	}

	public IDesignModel.IModelPosition getInsertionPosition(int insertionStrategy) {
		return getPosition(insertionStrategy);
	}

	public void makeInsertionPosition() throws ModelEditException {
		// This means that the "self" relationship doesn't make sense.
	}
}
