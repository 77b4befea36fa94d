package com.adobe.flexbuilder.dcrad.views;

/**
 * Abstract node in the model.
 */
public interface IServiceNode 
{
	String getName();
	
	/**
	 * May return null for leaf nodes.
	 */
	Object[] getChildren();
	
	String getQualifiedName();
}
