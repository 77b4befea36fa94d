/*
 * Resolves a path variable to an fbpro folder next to the frameworks directory of the context
 * project's Flex SDK.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FlexBuilderProPathVariable implements IPathVariable
{
	public IPath resolvePath(IActionScriptProjectSettings contextSettings)
    {
		IFlexSDK contextSDK = (contextSettings != null ? contextSettings.getFlexSDK() : null);
		if (contextSDK != null)
		{
			return new Path(new File(contextSDK.getFrameworksDir(), "../fbpro").getAbsolutePath()); //$NON-NLS-1$
		}
		
		// Null settings and settings that name no SDK both give null here.
		return null;
    }
}
