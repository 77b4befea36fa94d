/*
 * Holds up to four operations (create, delete, update and get) for managing an entity, each set
 * and read by its own method pair through one map.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.IEntityManageParams;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;

import java.util.HashMap;
import java.util.Map;

public class EntityManageParams implements IEntityManageParams
{
	/**
	 * Each setter and its getter share one fixed key, and a later set replaces the earlier
	 * operation; a getter returns null when its key was never set or was set to null.
	 */
	private Map<String, IFlexServiceOperation> crudMap = new HashMap<String, IFlexServiceOperation>();
	
	public IFlexServiceOperation createFunction() {
		return crudMap.get("create");
	}

	public IFlexServiceOperation deleteFunction() {
		return crudMap.get("delete");
	}

	public void setCreateFunction(IFlexServiceOperation op) {
		crudMap.put("create", op);
	}

	public void setDeleteFunction(IFlexServiceOperation op) {
		crudMap.put("delete", op);
	}

	public void setUpdateFunction(IFlexServiceOperation op) {
		crudMap.put("update", op);
	}

	public IFlexServiceOperation updateFunction() {
		return crudMap.get("update");
	}

	public IFlexServiceOperation getFunction() {
		return crudMap.get("get");
	}

	public void setGetFunction(IFlexServiceOperation op) {
		crudMap.put("get", op);
	}
}
