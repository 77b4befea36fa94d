package com.adobe.flexide.launching;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * <p>
 * 
 * FlexLaunch is the handle to a Eclipse Launch element for Flex launches.
 * 
 */
public class FlexLaunch extends Launch
{
	// ========================================================================
	// Constructors
	// ========================================================================
    public FlexLaunch(ILaunchConfiguration launchConfiguration,
        String mode,
        ISourceLocator locator)
    {
        // Adds no behaviour; the type only lets Flex launches be told apart from other launches.
        super(launchConfiguration, mode, locator);
    }
}
