package com.adobe.flexide.launching;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.air.ApolloLaunchConfiguration;
import com.adobe.flexide.launching.air.IApolloLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Wraps a launch configuration in the Flex launch configuration class of its type: web, desktop
 * (AIR) or mobile.
 */
public class FlexLaunchConfigurationFactory
{
	/**
	 * Only the static factory method is meant to be used, so there are no instances.
	 */
	private FlexLaunchConfigurationFactory()
	{
	}

	/**
	 * @param configuration a launch configuration of one of the Flex launch configuration types
	 * @return the Flex view of the configuration; a configuration whose type cannot be read is
	 *         treated as a web application's
	 */
	public static IFlexLaunchConfiguration getFlexLaunchConfiguration(ILaunchConfiguration configuration)
	{
		// Stays null when the type cannot be read; neither test below then matches, so the
		// configuration falls through to the web class.
		String typeId = null;
		try
		{
			// configuration must not be null: only CoreException is caught here.
			typeId = configuration.getType().getIdentifier();
		}
		catch (CoreException e)
		{
			GlobalLog.log(null, e);
		}

		// The constant is the receiver of equals, so a null typeId compares false instead of
		// throwing.
		if (IMultiPlatformLaunchConfiguration.MULTIPLATFORM_LAUNCH_CONFIG_TYPE.equals(typeId))
		{
			return new MultiPlatformLaunchConfiguration(configuration);
		}
		else if (IApolloLaunchConfiguration.APOLLO_LAUNCH_CONFIG_TYPE.equals(typeId))
		{
			return new ApolloLaunchConfiguration(configuration);
		}
		return new FlexLaunchConfiguration(configuration);
	}
}
