/*
 * Resolves a path variable to the absolute frameworks directory of the context project's Flex SDK.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FrameworksPathVariable implements IPathVariable
{
	public IPath resolvePath(IActionScriptProjectSettings contextSettings)
    {
		IFlexSDK contextSDK = (contextSettings != null ? contextSettings.getFlexSDK() : null);
		if (contextSDK != null)
		{
			return new Path(contextSDK.getFrameworksDir().getAbsolutePath());
		}
		
		// Reached when the settings are null or name no SDK.
		return null;
    }
}
