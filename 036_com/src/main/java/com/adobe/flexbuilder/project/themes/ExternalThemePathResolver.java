package com.adobe.flexbuilder.project.themes;

import com.adobe.flexbuilder.project.IPathVariable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Implementation of path variable resolver for External Themes Dir variable
 * 
 * @see IPathVariable
 */
public class ExternalThemePathResolver implements IPathVariable
{

	/**
	 * {@inheritDoc}
	 */
	public IPath resolvePath(IActionScriptProjectSettings contextSettings)
	{
		// The context settings are ignored, so every project resolves this variable to the same
		// user theme folder.
		return new Path(FlexThemeUtility.getUserThemeLocation());
	}

}
