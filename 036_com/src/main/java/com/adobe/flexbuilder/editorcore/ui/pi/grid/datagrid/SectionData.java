/*
 * Carries the property names, item renderer names and base component handed to a section. The list
 * and collection accessors are limited to the package and subclasses, while the component
 * accessors are public.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.Collection;
import java.util.List;

public class SectionData
{
	protected Collection<String> getProperties()
	{
		return fProperties;
	}
	protected void setProperties(Collection<String> properties)
	{
		fProperties = properties;
	}
	protected List<String> getItemRenderers()
	{
		return fItemRenderers;
	}
	protected void setItemRenderers(List<String> itemRenderers)
	{
		fItemRenderers = itemRenderers;
	}
	
	private Collection<String> fProperties;
	private List<String> fItemRenderers;
	
	/**
	 * Any value, null included, is stored as given.
	 */
	public void setBaseComponent(IComponentInstance item)
	{
		fBaseComponent = item;
	}
	
	public IComponentInstance getBaseComponent()
	{
		return fBaseComponent;
	}
	
	private IComponentInstance fBaseComponent;	
}
