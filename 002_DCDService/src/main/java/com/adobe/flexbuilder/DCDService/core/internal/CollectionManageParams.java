/*
 * Holds the two service operations that add an item to a collection and remove one from it, each
 * stored in a single map under a fixed key.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.ICollectionManageParams;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;

import java.util.HashMap;
import java.util.Map;

public class CollectionManageParams implements ICollectionManageParams {

	/**
	 * Each setter writes its fixed key, so calling it again replaces the earlier operation. A
	 * getter returns null until its setter has run.
	 */
	private Map<String, IFlexServiceOperation> crudMap = new HashMap<String, IFlexServiceOperation>();
	
	
	public IFlexServiceOperation getAddFunction() {
		return crudMap.get("addItemToCollectionOperation");
	}


	public IFlexServiceOperation getRemoveFunction() {
		return crudMap.get("removeItemFromCollectionOperation");
	}


	public void setAddFunction(IFlexServiceOperation addOperation) {
		crudMap.put("addItemToCollectionOperation", addOperation);
	}


	public void setRemoveFunction(IFlexServiceOperation removeOperation) {
		crudMap.put("removeItemFromCollectionOperation", removeOperation);
	}
	
	

}
