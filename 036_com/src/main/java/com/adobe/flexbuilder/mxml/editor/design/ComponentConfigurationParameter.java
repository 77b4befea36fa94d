/*
 * Holds one design-view configuration entry: a display string, a mode, and the class that
 * implements the configuration. It builds a new configuration object from that class on each
 * request.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.extensions.IComponentConfiguration;

public class ComponentConfigurationParameter implements IComponentConfigurationParameter {

	private String fdisplayString;
	private String fMode;

	private Class<? > fComponentConfigurationClass;
	
	/**
	 * Uses the class's no-argument constructor, so each call returns a separate instance. Returns
	 * null when no class is set or instantiation fails; a failure is logged.
	 */
	public IComponentConfiguration getComponentConfiguration()
	{
		IComponentConfiguration config =null;
		try
		{
			if(fComponentConfigurationClass!=null)
			{
				config= (IComponentConfiguration)fComponentConfigurationClass.newInstance();
			}	
		}
		catch(Exception e)
		{
			MXMLPlugin.log(e.getLocalizedMessage(), e);
		}	
		
		return config;
	}
	
	public String getDisplayString()
	{
		return fdisplayString;
	}
	
	public void setComponentConfigurationClass(Class<? > configurationClass)
	{
		fComponentConfigurationClass=configurationClass;
	}

	public void setDisplayString(String displayString)
	{
		fdisplayString=displayString; 
	}
	
	/**
	 * @return the mode
	 */
	public String getMode() {
		return fMode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(String mode) {
		fMode = mode;
	}

	
}
