/*
 * Describes a component that can be inserted: its class name and class, an optional inserter
 * class, an insert style and its default attributes.
 */
package com.adobe.flexbuilder.codemodel.components;

import com.adobe.flexbuilder.codemodel.definitions.IClass;

public interface IComponentDescriptor
{
	/**
	 * The values getInsertStyle can return.
	 */
	public final static int INSERTSTYLE_DEFAULT = 0;
	public final static int INSERTSTYLE_CONTROL = 1;
	public final static int INSERTSTYLE_CONTAINER = 2;
	
	public String getFullyQualifiedClassName();
	
	public String getInserterClassName();

	public IClass getComponentClass();
	
	public int getInsertStyle();
	
	public IDefaultAttribute[] getDefaultAttributes();
}
