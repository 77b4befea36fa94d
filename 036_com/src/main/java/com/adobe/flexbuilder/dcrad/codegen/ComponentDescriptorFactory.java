/*
 * Keeps a static registry from fully qualified component names to descriptor classes and hands out
 * a new descriptor on each request, with BaseComponentDescriptor as the fallback.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.DCRADPlugin;

import java.util.HashMap;
import java.util.Map;

public class ComponentDescriptorFactory 
{
	/**
	 * Shared by all callers; registering a name again replaces its class, and unregistering an
	 * unknown name does nothing.
	 */
	private static Map<String,Class<? extends IComponentDescriptor>> descriptorMap = new HashMap<String, Class<? extends IComponentDescriptor>>();
	
	public static void registerDescriptor(String fullyQualifiedName, Class<? extends IComponentDescriptor>descriptorClass)
	{
		descriptorMap.put(fullyQualifiedName, descriptorClass);
	}
	public static void unregisterDescriptor(String fullyQualifiedName)
	{
		if(descriptorMap.containsKey(fullyQualifiedName))
			descriptorMap.remove(fullyQualifiedName);
	}
	public static IComponentDescriptor getDescriptor(String fullyQualifiedName)
	{
		IComponentDescriptor descriptor = null;
		if(descriptorMap.containsKey(fullyQualifiedName))
		{
			Class<? extends IComponentDescriptor> clazz = descriptorMap.get(fullyQualifiedName);
			try
			{
				// Needs an accessible no-argument constructor; a failure is logged and falls
				// through to the base descriptor.
				descriptor = clazz.newInstance();
			}
			catch (InstantiationException e)
			{
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			}
			catch (IllegalAccessException e)
			{
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			}
		} 
		// fall back to the base descriptor when none is registered or it couldn't be created
		if(descriptor == null)
			descriptor = new BaseComponentDescriptor();
		return descriptor;
	}
}
