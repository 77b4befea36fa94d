package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

/**
 * Interface for a listener that responds to changes in an IActionScriptProject.
 *
 */
public interface IActionScriptProjectListener
{
	/**
	 * Notification from an IActionScriptProject that its project description (settings)
	 * has changed.
	 * 
	 * @param project The project for which the description changed.
	 * @param previousDescription The previous project description.
	 */
	public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings previousDescription);
}
