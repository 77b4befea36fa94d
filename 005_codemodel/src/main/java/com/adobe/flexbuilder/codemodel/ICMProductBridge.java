package com.adobe.flexbuilder.codemodel;

import com.adobe.flexbuilder.codemodel.internal.project.IWorkspaceSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectManager;
import com.adobe.flexbuilder.codemodel.project.IRegistrar;

/**
 * This is the product bridge interface.  An implementation of this
 * interface must be provided for the core CM plugin to automatically
 * interface with a given product.
 */
public interface ICMProductBridge
{
	/**
	 * Get the top-level workspace specification object.
	 */
	IWorkspaceSpecification createWorkspaceSpecification();
	
	/**
	 * Get the ICMConfiguration object which describes the file types
 	 * that the CM should parse.
 	 */
	ICMConfiguration getConfiguration();
	
	/**
	 * Get an instance of the implementor's IRegistrar.
	 */
	IRegistrar createRegistrar();
	/**
	 * Get an instance of the implementor's ProjectManager.
	 */
	ProjectManager createProjectManager();
}
