/*
 * Finds the validators contributed through an Eclipse extension point for a given service.
 * getValidators reads every configuration element of that point, keeps those named validator whose
 * serverType attribute matches the service's server type ignoring case, and instantiates the class
 * named by each one's class attribute. A failure while creating one validator is logged and
 * skipped, so the others are still returned; with no match the result is an empty list, not null.
 */
package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class FlexServiceValidationsFactory
{
	public static final String SERVICE_VALIDATOR_EXTENSIONPOINT = "com.adobe.flexbuilder.DCDService.flexServiceValidator";
	private static final String VALIDATOR_CLASS = "class";
	private static final String VALIDATOR = "validator";
	private static final String SERVER_TYPE = "serverType";

	/**
	 * Return all validators extended by the serverType.
	 * 
	 * @param flexService
	 * @return
	 */
	public static ArrayList<IFlexServiceValidator> getValidators(IFlexService flexService)
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IConfigurationElement[] elements = registry.getConfigurationElementsFor(SERVICE_VALIDATOR_EXTENSIONPOINT);
		ArrayList<IFlexServiceValidator> resolvers = new ArrayList<IFlexServiceValidator>();
		for (int j = 0; j < elements.length; j++)
		{
			if (elements[j].getName().equals(VALIDATOR))
			{
				try
				{
					IConfigurationElement element = elements[j];
					String extensionRegisteredTypes = element.getAttribute(SERVER_TYPE);

					// equalsIgnoreCase returns false for a missing serverType attribute, so such
					// elements are skipped.
					if (flexService.getServerType().equalsIgnoreCase(extensionRegisteredTypes))
					{
						IFlexServiceValidator dataModelResolver = (IFlexServiceValidator) element.createExecutableExtension(VALIDATOR_CLASS);
						resolvers.add(dataModelResolver);
					}
				}
				catch (Exception e)
				{
					DCDServicePlugin.log(e.getLocalizedMessage(), e);
				}
			}
		}

		return resolvers;
	}

}
