package com.adobe.flexbuilder.project.themes;

import com.adobe.flexbuilder.project.IPathVariable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.core.runtime.IPath;

/**
 * Implementation of path variable resolver for SDK themes dir variable
 * 
 *
 * @see IPathVariable
 */
public class SdkThemesPathResolver implements IPathVariable {

	/**
	 * {@inheritDoc}
	 */
	public IPath resolvePath(IActionScriptProjectSettings contextSettings) {
		// Null settings or a project without an SDK yield a null path, which callers must handle.
		IFlexSDK contextSDK = contextSettings!=null? contextSettings.getFlexSDK(): null;
		if (contextSDK!=null)
		{
			return contextSDK.getLocation();
		}
		return null;
	}

}
