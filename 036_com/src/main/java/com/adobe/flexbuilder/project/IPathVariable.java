package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import org.eclipse.core.runtime.IPath;

/**
 * Means to translate a path variable name into a value.
 * A path variable extension that implements IPathVariable must 
 * return a non-null IPath value if it is appropriate for the variable name they are registered for.
 */
public interface IPathVariable
{
	/**
	 * Given an implementation specific context, return
	 * a path that matches the variable name this was registered for.
	 * The handler may return null if it does not apply in this context.
	 * 
	 * @param settings The settings for looking up the variable
	 * @return The resolved path or null
	 */
	IPath resolvePath( IActionScriptProjectSettings settings );
}
