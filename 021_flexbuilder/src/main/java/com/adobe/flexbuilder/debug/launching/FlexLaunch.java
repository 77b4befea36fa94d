/*
 * Launch object that AbstractFlexLaunchDelegate.getLaunch creates for each Flex launch, carrying
 * the configuration and mode unchanged.
 */
package com.adobe.flexbuilder.debug.launching;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * Launch implementation.
 * 
 * Currently there is no specific functionality.
 */
public class FlexLaunch extends Launch
{

	public FlexLaunch( ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator )
	{
		// The locator may be null, since getLaunch always passes null here.
		super( launchConfiguration, mode, locator );
	}
}
