/*
 * Holds the property names, item renderer names and component that a section works on. initialise
 * loads all three at once from a SectionData, and subclasses can read or replace each one
 * afterwards.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.Collection;
import java.util.List;

public abstract class SectionBase implements ISection
{
	private Collection<String> fVOProperties;
	private List<String> fItemRenderers;
	private IComponentInstance fComponent;	

	/**
	 * Stores the three references from the SectionData. A later setter call on that SectionData
	 * therefore does not change this section's fields.
	 */
	public void initialise(SectionData sectionData)
	{
		fVOProperties = sectionData.getProperties();
		fItemRenderers = sectionData.getItemRenderers();
		fComponent = sectionData.getBaseComponent();
	}
	
	/**
	 * Does nothing here, so a subclass that must act before a cancel has to override it.
	 */
	public void beforeCancel()
	{
		return;
	}
	
	protected void setProperties(Collection<String> voProperties)
	{
		fVOProperties = voProperties;
	}
	
	protected Collection<String> getProperties()
	{
		return fVOProperties;
	}
	
	protected List<String> getItemRenderers()
	{
		return fItemRenderers;
	}
	
	protected void setItemRenderers(List<String> itemRenderers)
	{
		fItemRenderers = itemRenderers;
	}
	
	protected IComponentInstance getComponent()
	{
		return fComponent;
	}
	
	protected void setComponent(IComponentInstance component)
	{
		fComponent = component;
	}
	
	
}
