package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/**
 * The context for the create renderer action
 *
 */
public class CreateRendererActionContext 
{
	/**
	 * A plain holder for the component and the handler that the create-renderer action works on;
	 * neither field is checked for null.
	 */
	private IComponentInstance fSelectedComponent;
	private IItemRendererCreationHandler fHandler;

	/**
	 * Get the component instance.
	 * 
	 * @return IComponentInstance instance.
	 */
	public IComponentInstance getSelectedComponent() 
	{
		return fSelectedComponent;
	}

	/**
	 * Set the selected component instance
	 * 
	 * @param selectedComponent
	 */
	public void setSelectedComponent(IComponentInstance selectedComponent) 
	{
		fSelectedComponent = selectedComponent;
	}

	/**
	 * Get the IItemRendererCreationHandler
	 * @return The IItemRendererCreationHandler object
	 */
	public IItemRendererCreationHandler getHandler() 
	{
		return fHandler;
	}

	/**
	 * Set the IItemRendererCreationHandler
	 * @param handler  The IItemRendererCreationHandler object
	 */
	public void setHandler(IItemRendererCreationHandler handler) 
	{
		fHandler = handler;
	}

}
