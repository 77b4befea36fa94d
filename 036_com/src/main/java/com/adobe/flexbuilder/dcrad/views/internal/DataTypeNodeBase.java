/*
 * Base for data-type tree nodes: subclasses fill treeEntityList with entity nodes, and getChildren
 * returns them as a fresh array.
 */
package com.adobe.flexbuilder.dcrad.views.internal;

import com.adobe.flexbuilder.dcrad.views.IServiceNode;

import java.util.ArrayList;
import java.util.Collection;

public abstract class DataTypeNodeBase implements IServiceNode {
	
	 protected Collection<EntityNodeBase> treeEntityList = new ArrayList<EntityNodeBase>();
	 
     public Object[] getChildren() {
	    	return treeEntityList.toArray();
	 }
	
}
