package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.mxml.editor.wrappers.IRendererWrapper;
import com.adobe.flexbuilder.mxml.editor.wrappers.RendererWrapperFactory;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/**
 * Static helpers that build renderer actions, each with a renderer wrapper set up for the given
 * component and renderer property.
 */
public class RendererActionFactory 
{
	/**
	 * Gets a new instance for CreateItemRendererAction class
	 * 
	 * @param component - corresponding instance of the component to which the renderer is to be added
	 * @param openCreatedRenderer - boolean indicating whether to open the created renderer in the editor
	 * @param rendererPropertyName - name of the property that maps to the renderer
	 * @param updateMXMLProperty - indicates whether the corresponding property on the component is to be updated
	 * 
	 * @return CreateItemRendererAction - a new instance of CreateItemRendererAction class
	 * 
	 */
	public static CreateItemRendererAction getCreateItemRendererAction(IComponentInstance component, boolean openCreatedRenderer, String rendererPropertyName, boolean updateMXMLProperty)
	{
		// Every call returns a fresh action; nothing is cached or shared between callers.
		CreateItemRendererAction action = new CreateItemRendererAction();
		IRendererWrapper wrapper = getRendererWrapper(component, rendererPropertyName);
		action.setRendererWrapper(wrapper);
		action.setOpenCreatedRenderer(openCreatedRenderer);
		// updateMXMLProperty is stored as the fill-renderer-in-tag setting, so it decides whether
		// the component's property is written.
		action.setFillRendererInTag(updateMXMLProperty);
		return action;
	}
	
	/**
	 * Gets a new instance for EditItemRendererAction class
	 * @param component - corresponding instance of the component to which the renderer is to be added
	 * @param rendererPropertyName - name of the property that maps to the renderer
	 * @return EditItemRendererAction - a new instance of EditItemRendererAction class
	 */
	public static EditItemRendererAction getEditItemRendererAction(IComponentInstance component, String rendererPropertyName)
	{
		EditItemRendererAction action = new EditItemRendererAction();
		IRendererWrapper wrapper = getRendererWrapper(component, rendererPropertyName);
		action.setRendererWrapper(wrapper);
		return action;
	}
	
	/**
	 * Gets a ref. to RendererWrapper object for this component and rendererPropertyName
	 * @param component - the component the renderer belongs to
	 * @param rendererPropertyName - name of the property that maps to the renderer
	 * @return the renderer wrapper
	 */
	private static IRendererWrapper getRendererWrapper(IComponentInstance component, String rendererPropertyName)
	{
		// The wrapper is whatever RendererWrapperFactory returns for this component and property,
		// and it is passed to the action unchanged.
		return RendererWrapperFactory.getRendererWrapper(component, rendererPropertyName);
	}
}
