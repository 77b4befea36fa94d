package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Rejects font sizes that are negative or not whole numbers; empty or null counts as unset and
 * clears the error.
 */
class FontSizeValidator extends Validator
{
	/**
	 * Default constructure for this validator.
	 */
	public FontSizeValidator()
	{
	}
	
	/**
	 * Validates the specified attribute objects object.
	 *  
	 * @param property Attribute to be validated.
	 */
	public void validate(DataGridColumnConfigTreeNode.DGColumnProperty property, 
						DataGridColumnConfigTreeNode item) 
	{
		String fontSize = property.getTagValue();
		String message = null;

		if((fontSize != null) && (!fontSize.equals("")))
		{
			try
			{
				// Decimal sizes such as "12.5" fail to parse here and are reported as invalid.
				Integer i = new Integer(fontSize);
			
				if(i.intValue() < 0)
				{
					message = ViewMessages.getString("ValidationsFactory.TextProperties.FontSize.Warning");
				}
			}
			catch(Exception e)
			{
				message = ViewMessages.getString("ValidationsFactory.TextProperties.FontSize.Warning");
			}
		}
		
		setError(message);
	}

}
