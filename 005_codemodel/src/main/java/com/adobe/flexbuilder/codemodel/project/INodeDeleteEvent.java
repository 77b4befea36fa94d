package com.adobe.flexbuilder.codemodel.project;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IASNode;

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
