package com.adobe.flexbuilder.mxml.editor.ui.actions;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * <p>
 * Class to help edit itemRenderers for different components. The class asks
 * for user input and shows dialogs.
 * 
 */
public class EditItemRendererAction extends AbstractItemRendererAction 
{	
	/**
	 * <p>
	 * Set the name of the action here.
	 */
	
	public EditItemRendererAction()
	{
		super(
				com.adobe.flexbuilder.mxml.editor.design.Messages
				.getString("ModifyActions.EditItemRenderer"));
	}

	
	@Override
	protected void doRun()
	{
		// With no renderer property there is nothing to open or create.
		if( getRendererWrapper().getProperty() == null)
		{
			return;
		}
		final boolean status = getRendererWrapper()
				.showInCodeEditor();
		// When the file can't be shown, the user is offered the option to create it, using the
		// property value as the default file name.
		if (!status) 
		{
			boolean question = MessageDialog.openQuestion(
					getActiveShell(),
					com.adobe.flexbuilder.mxml.editor.design.Messages.getString("EditItemRendererAction.FileNotFoundTitle"),
					com.adobe.flexbuilder.mxml.editor.design.Messages.getString("EditItemRendererAction.FileNotFoundMessage"));
			
			if(question)
			{
				CreateItemRendererAction action = new CreateItemRendererAction();
				action.setDefaultFileName(getRendererWrapper().getProperty().getStringValue());
				// Sharing the wrapper lets the created renderer be written back into the same
				// property.
				action.setRendererWrapper(getRendererWrapper());				
				action.run();
			}			
		}
	}


}
