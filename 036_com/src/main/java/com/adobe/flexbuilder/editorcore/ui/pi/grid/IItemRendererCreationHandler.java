package com.adobe.flexbuilder.editorcore.ui.pi.grid;

/**
 * IItemRendererCreationHandler can be implemented by a Renderer Dropdown 
 * message if it wants to be notified when the Create... command is used
 * This should be considered API for the Renderer Dropdown message class:
 * 
 * <code>
 *   RendererCreationHandler myHandler = new RendererCreationHandler();
 *   
 *   rendererCombo.setCreationHandler( myHandler );
 *   
 *   class RendererCreationHandler implements IItemRendererCreationHandler
 *   {
 *  	     public void handle( String inName )
 *  	     {
 *           doThingWithName( inName );
 *  	     }
 *   }
 *  </code>
 */
public interface IItemRendererCreationHandler
{
	/**
	 * Called when the Create... command is used
	 * @param inName the name of the newly created renderer
	 */
	void handle( String inName );
}
