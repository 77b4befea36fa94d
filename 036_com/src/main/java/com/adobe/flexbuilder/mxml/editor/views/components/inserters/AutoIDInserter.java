/*
 * Base class for component inserters that propose an auto-numbered id. Its insertComponent does
 * nothing, so each subclass supplies the real insertion. getAutoIncrementedID asks the model for
 * the next numbered value of an attribute with a given prefix.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.ComponentInsertionException;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

public abstract class AutoIDInserter implements IComponentInserter {

	/**
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter#insertComponent(com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager, com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams, boolean)
	 */
	public void insertComponent(IComponentInsertionManager componentInsertionManager, IComponentInsertParams params,
			boolean showDialog) throws ComponentInsertionException {
		// do nothing.
	}

	public String getAutoIncrementedID(IMXMLModel model, String attrName, String autoValuePrefix){
		String defaultID = "";

		// For a model with states, the number comes from the base model, so ids are counted
		// against the base document rather than the state-specific view.
		if (model instanceof IStatefulMXMLModel) {
			IBaseMXMLModel bModel = ((IStatefulMXMLModel)model).getBaseModel();
			defaultID = bModel.generateAutoNumberedValue(attrName, autoValuePrefix);
		} else {
			defaultID = model.generateAutoNumberedValue(attrName, autoValuePrefix);
		}
		
		return defaultID;
	}
}
