/*
 * Reads contributions to the component-configurator extension point once, when the single shared
 * instance is first requested, into a map from category to a map from fully qualified component
 * name to configurator class. getConfiguration later uses the project's UI authoring choice as the
 * category, looks up the component name within it and creates a fresh configurator from the class
 * found.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.extensions.IComponentDataConfiguration;
import com.adobe.flexbuilder.project.IFlexProject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/*
 * This class  is used to manage the code generation extension point. The extension point accepts list of component and the implementation class.It registers these implementation, called based on the user choice for DataBinding.
 *  
 */
public class ComponentConfigurationExtensionPointManager
{
	/**
	 * Created on the first getInstance call; the registry is read only then, so contributions that
	 * appear later are not picked up by this instance.
	 */
	private static ComponentConfigurationExtensionPointManager fInstance = null;
	public static final String CODEGENERATION_EXTENSION_POINT = "com.adobe.flexbuilder.dcrad.componentConfigurator";
	public static final String CODEGENERATOR_CONFIG = "configuration";
	public static final String CODEGENERATION_CLASS = "class";
	public static final String CODEGENERATOR_COMPONENT = "component";
	public static final String CODEGENERATION_NAME = "fullyQualifiedComponentName";
	public static final String CODEGENERATION_CATEGORY = "category";
	
	/**
	 * The outer key is the category attribute, the inner key a component name; a component listed
	 * again for the same category replaces the earlier class.
	 */
	private Map<String, Map<String,Class<?>> > fCategoryComponentMap;
	
	public static ComponentConfigurationExtensionPointManager getInstance()
	{
		if(fInstance == null)
		{
			fInstance = new ComponentConfigurationExtensionPointManager();
		}
		return fInstance;
	}
	
	private ComponentConfigurationExtensionPointManager()
	{
		fCategoryComponentMap = new HashMap<String, Map<String,Class<?>> >();
		loadExtentionPoint();
	}
	public Set<String> getAllCategories()
	{
		// Returns the map's live key set, so later changes to the map show through it.
		return fCategoryComponentMap.keySet();
	}
	private void loadExtentionPoint()
	{
		// Get the registry...
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Get all contributed component configurations
		final IConfigurationElement[] elements = registry.getConfigurationElementsFor(CODEGENERATION_EXTENSION_POINT);
		// Load the configuration class of each and register it for its category and components
		for ( int j = 0; j < elements.length; j++ )
		{
			// Only elements named "configuration" are read; any other element is skipped.
			if(elements[j].getName().equals(CODEGENERATOR_CONFIG))
			{
				String pluginId = elements[ j ].getContributor().getName();
				// The class is loaded through the contributing bundle, since an OSGi bundle's
				// class loader sees that contributor's classes; a missing bundle is logged and its
				// element skipped.
				Bundle bundle = Platform.getBundle(pluginId);
				if (bundle == null)
				{
					DCRADPlugin.log("Couldn't load bundle:" + pluginId, null);
					continue;
				}
				String className = elements[j].getAttribute("class");
				Class<?> c = null;
				try
				{
					c = bundle.loadClass(className);
				}
				catch (ClassNotFoundException e)
				{
					DCRADPlugin.log("Couldn't register extentension point", e);
				}
				// A class that failed to load or does not implement IComponentDataConfiguration is
				// not registered, so its components later raise ComponentConfiguratorNotFound.
				if(c != null && IComponentDataConfiguration.class.isAssignableFrom(c))
				{
					String category = elements[j].getAttribute(CODEGENERATION_CATEGORY);
					//get all the components to which the code generator needs to be registered
					Map<String, Class<?>> temp = fCategoryComponentMap.get(category);
					if(temp == null)
					{
						temp = new HashMap<String, Class<?>>();
						fCategoryComponentMap.put(category, temp);
					}
					IConfigurationElement[] components = elements[j].getChildren(CODEGENERATOR_COMPONENT);
					
					for(int k=0;k<components.length;k++)
					{
						String componentName = components[k].getAttribute(CODEGENERATION_NAME);
						temp.put(componentName, c);
					}
				}	
			}
		}
	}
	
	public IComponentDataConfiguration getConfiguration(IFlexProject project, String componentName) throws UIAuthoringChoiceNotFound, ComponentConfiguratorNotFound
	{
		IComponentDataConfiguration config = null;
		
		String userSelection = project.getFlexProjectSettings().getUIAuthoringChoice();
		assert(userSelection.length() > 0);
		
		// An unknown category raises UIAuthoringChoiceNotFound; a known category without this
		// component raises ComponentConfiguratorNotFound carrying the category.
		Map<String, Class<?>> temp = fCategoryComponentMap.get(userSelection);
		
		if(temp == null)
			throw new UIAuthoringChoiceNotFound(Messages.getString("ComponentConfigurationExtensionPointManager.ImplementationNotFound",userSelection));
		
		Class<?> clazz = temp.get(componentName);
		if(clazz != null)
		{
			try
			{
				// Each call makes a new instance through the no-argument constructor; if that
				// fails the error is logged and null is returned, so callers must handle a null
				// configuration.
				config = (IComponentDataConfiguration) clazz.newInstance();
			}
			catch (InstantiationException e)
			{
				DCRADPlugin.log("Countn't create new instance", e);
			}
			catch (IllegalAccessException e)
			{
				DCRADPlugin.log("Countn't create new instance", e);
			}
		}
		else
		{
			throw new ComponentConfiguratorNotFound(Messages.getString("ComponentConfigurationExtensionPointManager.ComponentConfiguratorNotFound",componentName,userSelection),userSelection);
		}
		return config;
	}
}
