/*
 * Finds data model resolvers for a service by scanning the dataModelResolver extension point for
 * resolver elements whose serverType attribute equals the service's server type, ignoring case.
 * Each call creates new resolver instances, and a failure while matching or instantiating one
 * element is logged and that element skipped, so the list may be empty but is never null.
 */
package com.adobe.flexbuilder.dcrad.datamodel;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.IDataModelResolver;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ResolverFactory {

	public static final String RESOLVER_EXTENSION_POINT = "com.adobe.flexbuilder.DCDService.dataModelResolver";
	public static final String RESOLVER_CLASS = "class";
	public static final String RESOLVER = "resolver";
	public static final String SERVER_TYPE = "serverType";
	

	public static ArrayList<IDataModelResolver> getResolver(IFlexService flexService) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry
				.getConfigurationElementsFor(RESOLVER_EXTENSION_POINT);

		ArrayList<IDataModelResolver> resolvers = new ArrayList<IDataModelResolver>();

		for (int j = 0; j < elements.length; j++) {

			if (elements[j].getName().equals(RESOLVER)) {
				try {
					IConfigurationElement element = elements[j];
					String extensionRegisteredTypes = element.getAttribute(SERVER_TYPE);
					// For example, a service typed php matches an element declaring serverType
					// PHP.
					if (flexService.getServerType().equalsIgnoreCase(extensionRegisteredTypes)) {
						IDataModelResolver dataModelResolver = (IDataModelResolver) element
								.createExecutableExtension(RESOLVER_CLASS);
						resolvers.add(dataModelResolver);
					}
				} catch (Exception e) {
					DCRADPlugin.log(e.getLocalizedMessage(), e);
				}
			}
		}
		return resolvers;
	}
	
}
