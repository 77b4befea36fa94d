package com.adobe.flexbuilder.codemodel.project;

import com.adobe.flash.compiler.definitions.IDefinition;
import com.adobe.flash.compiler.tree.as.IASNode;

/**
 * Event for removing an external or linked file from a project.
 * 
 * 
 */
public interface INodeDeleteEvent
{
	/**
	 * @return The project
	 */
	public IProjectSpecification getProject();

	/**
	 * @return The base node of the resource being removed.
	 */
	public IASNode getBaseNode();
	
	/**
	 * 
	 * @return Get all the top level defintions
	 */
	public IDefinition[] getAllTopLevelDefinitions();

}
