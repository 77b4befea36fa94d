/*
 * Returns the designs of a given ActionScript project, and takes listeners to add and remove.
 */
package com.adobe.flexbuilder.codemodel.components;

import com.adobe.flexbuilder.codemodel.internal.design.Design;
import com.adobe.flexbuilder.codemodel.internal.design.IDesignListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

public interface IDesignManager
{	
	public Design[] getDesign(IActionScriptProject project);
	public void addListener(IDesignListener listener);
	public void removeListener(IDesignListener listener);
}
