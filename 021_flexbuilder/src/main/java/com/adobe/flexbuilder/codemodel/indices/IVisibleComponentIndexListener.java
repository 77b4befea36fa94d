/*
 * Listener registered through IVisibleComponentIndex.addListener; each callback receives the
 * affected ActionScript project.
 */
package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

public interface IVisibleComponentIndexListener
{
	public void visibleComponentIndexChanged(IActionScriptProject project);
	
	public void visibleComponentIndexClosed(IActionScriptProject project);
}
