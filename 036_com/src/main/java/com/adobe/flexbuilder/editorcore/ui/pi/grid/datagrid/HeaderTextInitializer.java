package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Initializer for the header text  property
 */
class HeaderTextInitializer implements Initializer 
{
	/**
	 * Fetch the default value based on the property
	 * 
	 * @return  The default value;
	 */
	public String getDefaultValue() 
	{
		return null;
	}
	
	/**
	 * Sets the text limit of the UI element
	 */
	public void initialise(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, 
						StandardSection.DgControl dgControl) 
	{
		// Header text input is capped at 500 characters.
		if(dgControl instanceof StandardSection.DgText)
		{
			((StandardSection.DgText)dgControl).setTextLimit(500);
		}
	}
}
