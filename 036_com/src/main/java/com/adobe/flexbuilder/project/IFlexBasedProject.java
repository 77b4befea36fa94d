package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * A project built on a Flex SDK: a Flex application project or a Flex library project.
 */
public interface IFlexBasedProject extends IActionScriptProject
{
	/**
	 * @return the namespace manifests the compiler and the code model use for this project.
	 */
	public XMLNamespaceManifestPath[] getManifestPaths();
}
