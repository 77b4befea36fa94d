/*
 * Callback that receives the ActionScript project once its build paths have been set.
 */
package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

public interface IFlashProBuildPathsListener
{
	public void onSetBuildPathsComplete(IActionScriptProject project);
}
