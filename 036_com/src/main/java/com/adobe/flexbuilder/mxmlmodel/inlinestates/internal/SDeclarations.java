package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IDeclarations;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.List;

/* package */class SDeclarations extends SMXMLItem<IDeclarations>
		implements IDeclarations {

	/**
	 * Keeps only the non-property children that are instances.
	 */
	public List<? extends IInstance> getInstances() {
		return CollectionsUtil.filter(getNonPropertyChildren(), IInstance.class);
	}
	
	public boolean canInsert() {
		return getBaseItemAsType().canInsert();
	}

	public IDesignModel.IModelPosition getInsertionPosition(int insertionStrategy) {
		return getPosition(insertionStrategy);
	}

	public void makeInsertionPosition() throws ModelEditException {
		getBaseItemAsType().makeInsertionPosition();
	}

	/**
	 * A stateful before-item is unwrapped to its base item before it goes to the base declarations. A null base
	 * result comes back as null instead of being looked up in the stateful model.
	 */
	public IInstance newInstance(XMLName xmlName, IMXMLItem before, int insertionStrategy) throws ModelEditException {
		IMXMLItem baseBefore = (before instanceof SMXMLItem) ? (IMXMLItem)((SMXMLItem<?>)before).getBaseItemAsType() : before;
		IInstance baseResult = getBaseItemAsType().newInstance(xmlName, baseBefore, insertionStrategy);
		return (baseResult == null) ? null : (IInstance)getModel().getStatefulItem(baseResult);
	}
}
