/*
 * Receives notice that creating an ActionScript project finished or was cancelled, with that
 * project passed in.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

public interface IFlexProjectStatusListener
{
	public void onProjectCreationFinish(IActionScriptProject project);
	public void onProjectCreationCancel(IActionScriptProject project);
}
