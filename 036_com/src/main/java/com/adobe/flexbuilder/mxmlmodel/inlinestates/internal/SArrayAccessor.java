/*
 * Presents a component property's array in the stateful model by wrapping the base component's
 * array accessor for a state-specific property name. The constructor resolves that base accessor
 * once. newChild and getItem then unwrap stateful arguments to base items, call the base accessor,
 * and map the base results back to stateful items through the owning instance or its model.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.AbstractArrayAccessor;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.InlineStatesEncoder;

public class SArrayAccessor extends AbstractArrayAccessor implements IArray {

	private SComponentInstance statefulOwner;
	private IBaseComponentInstance baseOwner;
	private IArray baseArrayAccessor;

	protected SArrayAccessor(IPropertyHolder owner, String propertyName) {
		this(owner, propertyName, null);
	}

	/**
	 * The owner must be an SComponentInstance. InlineStatesEncoder folds viewedState into the
	 * property name before the base accessor is looked up, so the accessor stays bound to that
	 * state for its lifetime; the two-argument constructor passes null.
	 */
	protected SArrayAccessor(IPropertyHolder owner, String propertyName, String viewedState) {
		super(owner, propertyName);

		assert(owner instanceof SComponentInstance);
		statefulOwner = (SComponentInstance)owner;
		baseOwner = (IBaseComponentInstance)statefulOwner.getBaseItemAsType();
		String stateSpecificPropertyName = InlineStatesEncoder.getStateSpecificPropertyName(
				propertyName, viewedState);

		baseArrayAccessor = baseOwner.getArrayAccessor(stateSpecificPropertyName);
	}

	public IMXMLItem newChild(XMLName xmlName, IMXMLItem before,
			int insertionStrategy) throws ModelEditException {
		// The begin/end pair on the owner brackets the insertion, and endEdit runs even if the
		// base call throws.
		statefulOwner.beginEdit();
		try {
			// A non-null before-item must be an SMXMLItem, or this cast fails.
			IBaseMXMLItem beforeBase = (before == null) ? null : ((SMXMLItem<?>)before).getBaseItem();
			IMXMLItem baseResult = baseArrayAccessor.newChild(xmlName, beforeBase, insertionStrategy);

			return statefulOwner.finishCreateBaseObject((IBaseMXMLItem)baseResult);
		} finally {
			statefulOwner.endEdit();
		}
	}

	public IMXMLItem getItem() {
		IMXMLItem baseResult = baseArrayAccessor.getItem();
		if (baseResult != null) {
			// A base item found here is expected to have a stateful counterpart; a null base item
			// gives null.
			IMXMLItem result = statefulOwner.getModel().getStatefulItem(baseResult);
			assert result != null;

			return result;
		}

		return null;
	}

	public void makeItem() throws ModelEditException {
		baseArrayAccessor.makeItem();
	}
}
