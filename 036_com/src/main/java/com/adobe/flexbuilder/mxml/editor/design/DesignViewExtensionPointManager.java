/*
 * Reads the design-view context-menu extension point once and indexes the contributed
 * configurations by component name. Each "configuration" element names a class that has to
 * implement IComponentConfiguration, plus a display string, an optional mode and the fully
 * qualified components it applies to. The key "*" holds configurations common to all components.
 * getConfigurationParameters merges a component's own entries with the common ones.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.extensions.IComponentConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class DesignViewExtensionPointManager
{
	private static DesignViewExtensionPointManager fInstance = null;

	public static final String DESIGNVIEW_EXTENSION_POINT = "com.adobe.flexbuilder.mxml.editor.designViewContextMenu";

	public static final String DESIGNVIEW_CONFIG = "configuration";

	public static final String DESIGNVIEW_CLASS = "class";

	public static final String DESIGNVIEW_COMPONENT = "component";

	public static final String DESIGNVIEW_COMPONENTNAME = "fullyQualifiedComponentName";

	public static final String DESIGNVIEW_DISPLAYSTRING = "displayString";
	
	public static final String DESIGNVIEW_MODE = "mode";

	private Map<String, List<IComponentConfigurationParameter>> fComponentConfigMap = new HashMap<String, List<IComponentConfigurationParameter>>();

	/**
	 * The instance is created on the first call, so the registry is read only then and
	 * contributions made later are not picked up.
	 */
	public static DesignViewExtensionPointManager getInstance()
	{
		if (fInstance == null)
			fInstance = new DesignViewExtensionPointManager();

		return fInstance;
	}

	/**
	 * Initializes the DesignViewExtensionPointManager object by loading the
	 * configuration from the Extension Point.
	 */
	private DesignViewExtensionPointManager()
	{
		loadExtentionPoint();
	}

	/**
	 * Registers every configuration contributed to the extension point for
	 * each component it lists.
	 */
	private void loadExtentionPoint()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry
				.getConfigurationElementsFor(DESIGNVIEW_EXTENSION_POINT);
		Class<? > c = null;
		
		// Elements other than "configuration" are ignored. A missing contributor bundle or an
		// unloadable class is logged and that element is skipped.
		for (int j = 0; j < elements.length; j++)
		{
			if (!elements[j].getName().equals(DESIGNVIEW_CONFIG))
			{
				continue;
			}
			
			String pluginId = elements[j].getContributor().getName();
			Bundle bundle = Platform.getBundle(pluginId);
			if (bundle == null)
			{
				MXMLPlugin.log("Couldn't load bundle:" + pluginId, null);
				continue;
			}
			
			String className = elements[j].getAttribute(DESIGNVIEW_CLASS);
			// Reset for each element so a class loaded for an earlier element is never reused
			// after a failed load.
			c = null;
			
			try
			{
				c = bundle.loadClass(className);
			}
			catch (ClassNotFoundException e)
			{
				MXMLPlugin.log("Couldn't register extentension point", e);
			}

			// A class that loads but does not implement IComponentConfiguration is dropped without
			// a log entry.
			if (c != null
					&& IComponentConfiguration.class.isAssignableFrom(c))
			{

				String displayString = elements[j].getAttribute(DESIGNVIEW_DISPLAYSTRING);
				String mode = elements[j].getAttribute(DESIGNVIEW_MODE);				
				
				// One parameter object is shared by every component the element lists, so all of
				// those components see the same display string and mode.
				IComponentConfigurationParameter   configParameter = new ComponentConfigurationParameter ();
				configParameter.setComponentConfigurationClass(c);
				configParameter.setDisplayString(displayString);
				// A missing mode becomes an empty string, so getMode never returns null for
				// registered entries.
				configParameter.setMode(mode==null?"":mode);
				IConfigurationElement[] components = elements[j].getChildren(DESIGNVIEW_COMPONENT);

				for (int k = 0; k < components.length; k++)
				{
					String componentName = components[k].getAttribute(DESIGNVIEW_COMPONENTNAME);					
					
					// Lists keep registration order, and a component listed by two configurations
					// gets both entries.
					if(fComponentConfigMap.containsKey(componentName))
					{
						List<IComponentConfigurationParameter>  list  = fComponentConfigMap.get(componentName);						
						list.add(configParameter);
					}
					else
					{
						List<IComponentConfigurationParameter > list = new ArrayList<IComponentConfigurationParameter>();
						list.add(configParameter);
						fComponentConfigMap.put(componentName,list);
					}
				}
			}
		}
	}
	
	public IComponentConfigurationParameter[] getConfigurationParameters(String componentName)
	{
		List<IComponentConfigurationParameter> componentsParams = fComponentConfigMap.get(componentName);		
		List<IComponentConfigurationParameter> commonParams = fComponentConfigMap.get("*");
		// Returns null rather than an empty array when neither list exists. A component with one
		// entry of its own and one "*" entry gets two parameters, its own first.
		if( componentsParams == null && commonParams == null)
		{
			return null ;
		}
		
		List <IComponentConfigurationParameter>  params = new ArrayList<IComponentConfigurationParameter>();
		if(componentsParams!=null)
		{
			params.addAll(componentsParams);
		}
			
		if(commonParams!=null)
		{
			params.addAll(commonParams);
		}
		
		// Each call builds a new array, so callers may change it without affecting the map.
		return params.toArray(new IComponentConfigurationParameter[0]) ;
	}
}
