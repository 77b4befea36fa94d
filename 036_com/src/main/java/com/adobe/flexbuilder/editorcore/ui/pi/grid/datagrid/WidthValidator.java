/*
 * Reports an error for a column width unless it is blank or a non-negative whole number.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

class WidthValidator extends Validator
{   
	public void validate(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, DataGridColumnConfigTreeNode dataColumnConfigTreeNode)
	{
		String width = dgColumnProperty.getTagValue();
		
		String message = null;
		if(width != null && !width.trim().equals(""))
		{
			try
			{
				width = width.trim();
				// Because the value was trimmed first, " 40 " passes, "40px" or "12.5" throw and
				// get the message, and "-5" parses but fails the sign check.
				Integer i = new Integer(width);

				if(i.intValue() < 0)
				{
					message = ViewMessages.getString("DgColumnProperty.width.warningErrorMessage"); 
				}
			}
			catch(Exception e)
			{
				message = ViewMessages.getString("DgColumnProperty.width.warningErrorMessage"); 
			}
		}
		// A null message clears any earlier error and still notifies the listener.
		setError(message);
	}
}
