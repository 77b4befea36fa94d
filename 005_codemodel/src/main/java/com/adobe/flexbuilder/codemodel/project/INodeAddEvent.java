package com.adobe.flexbuilder.codemodel.project;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IASNode;

/**
 * Event for adding a new external or linked file in a project.
 * 
 * 
 */
public interface INodeAddEvent
{
	/**
	 * @return The project
	 */
	public IProjectSpecification getProject();

	/**
	 * @return The base node of the resource being added.
	 */
	public IASNode getBaseNode();

	/**
	 * 
	 * @return Get all the top level defintions
	 */
	public IDefinition[] getAllTopLevelDefinitions();

}
