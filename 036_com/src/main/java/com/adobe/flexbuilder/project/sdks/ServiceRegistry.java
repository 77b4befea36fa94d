package com.adobe.flexbuilder.project.sdks;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * A class which allows for registration of services based on the following inputs:
 * <p><ul>
 * <li>Interface which the service implements</li>
 * <li>Map of properties which maps a variable name to a particular value</li>
 * </ul></p>
 * A service can be registered with the name of a class
 * that will fulfill a particular service with a set of properties.  A null set of properties
 * is allowed, and will be used as a default.  Registering multiple services with the same set
 * of parameters is not allowed, but this class makes no attempt to detect this behavior.
 */
public class ServiceRegistry
{
	/**
	 * Reserved key added to every property map, so one set of properties can map to different
	 * classes per interface. Caller maps must not use this key.
	 */
	private static final String IMPLEMENTED_INTERFACE_KEY_NAME = "implemented interface"; //$NON-NLS-1$
	
	/**
	 * Keys are whole property maps, so lookup needs exact equality of every entry, including the
	 * interface key.
	 */
	private final Map<Map<String, Object>, String> m_registeredServices = new HashMap<Map<String, Object>, String>();
	private static ServiceRegistry m_singleton;
	
	public static ServiceRegistry getDefault()
	{
		// Lazy creation is synchronized so that contributed services are loaded only once.
		synchronized(ServiceRegistry.class)
		{
			if(m_singleton == null)
			{
				m_singleton = new ServiceRegistry();
			}
			
			return m_singleton;
		}
	}
	
	private ServiceRegistry()
	{
		loadContributedServices();
	}
	
	private void loadContributedServices()
	{
		// Grab the registry
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		
		// Look for service's contributed with the correct ID
        final IConfigurationElement[] elements =
        	registry.getConfigurationElementsFor("com.adobe.flexbuilder.project.multisdkService"); //$NON-NLS-1$
		
		for(int iservice = 0; iservice < elements.length; iservice++)
		{
			// Only "service" elements are registered. A later service with identical properties
			// overwrites an earlier one without warning.
			if("service".equals(elements[ iservice ].getName())) //$NON-NLS-1$
			{
				String interfaceAttr = elements[ iservice ].getAttribute("interface"); //$NON-NLS-1$
				String classAttr = elements[ iservice ].getAttribute("class"); //$NON-NLS-1$
				
				IConfigurationElement[] propertyElements = elements[ iservice ].getChildren("property"); //$NON-NLS-1$
				
				Map<String, Object> properties = new HashMap<String, Object>();
				
				for(int iprop = 0; iprop < propertyElements.length; iprop++)
				{
					String name = propertyElements[ iprop ].getAttribute("name"); //$NON-NLS-1$
					String value = propertyElements[ iprop ].getAttribute("value"); //$NON-NLS-1$
					
					// Property values are stored as strings, so lookups must pass String values to
					// match by equals.
					properties.put(name, value);
				}
				
				registerService(interfaceAttr, properties, classAttr);
			}
		}
	}
	
	/**
	 * Registers the name of a class implementing {@code implementedInterface}.  The name
	 * will then be retrieved based on the {@code Map} of given {@code properties}.  Null values for 
	 * {@code properties} are permitted, so this service can be registered as a default.
	 * @param implementedInterface The interface that the implementing class implements
	 * @param properties A map of key-value pairs that this service should be given as an identifier.  Null
	 * values can be given if the service registered will act as a default when no properties match other than the interface.
	 * @param implementingClassName The name of the class that fulfills {@code implementedInterface}
	 */
	public void registerService(Class<?> implementedInterface, Map<String, Object> properties, String implementingClassName)
	{
		properties = addInterfaceToProperties(implementedInterface.getName(), properties);
		
		// The caller's map is never stored; a copy that includes the interface name is used as the
		// key.
		m_registeredServices.put(properties, implementingClassName);
	}
	
	private void registerService(String implementedInterface, Map<String, Object> properties, String implementingClassName)
	{
		properties = addInterfaceToProperties(implementedInterface, properties);
		
		m_registeredServices.put(properties, implementingClassName);
	}
	
	/**
	 * Returns the name of the class implementing {@code implementedInterface} that has been registered
	 * with this service with exactly the set of properties {@code properties}.  Null values for
	 * {@code properties} are permitted, and this method will then return the default implementation of
	 * {@code implementedInterface} if any has been set.
	 * @param implementedInterface The interface that a class name should be returned for
	 * @param properties The set of properties that match a service's properties 
	 * @return Returns the name of the class implementing {@code implementedInterface} registered
	 * with {@code properties}, or null if there is none.
	 */
	public String getImplementingClassName(Class<?> implementedInterface, Map<String, Object> properties)
	{
		// A null map becomes a key holding only the interface name, which is the default
		// registration for that interface.
		properties = addInterfaceToProperties(implementedInterface.getName(), properties);
		
		return m_registeredServices.get(properties);
	}
	
	private Map<String, Object> addInterfaceToProperties(String implementedInterface, Map<String, Object> properties)
	{
		// Copying keeps the caller's map unmodified and stops later changes to it from altering a
		// stored key's hash.
		Map<String, Object> propertiesClone = new HashMap<String, Object>();
		
		if(properties != null)
			propertiesClone.putAll(properties);
		
		assert(propertiesClone.get(IMPLEMENTED_INTERFACE_KEY_NAME) == null);
		
		propertiesClone.put(IMPLEMENTED_INTERFACE_KEY_NAME, implementedInterface);
		
		return propertiesClone;
	}
}
