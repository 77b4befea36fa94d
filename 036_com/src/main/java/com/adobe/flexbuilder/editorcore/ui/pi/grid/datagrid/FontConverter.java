package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import java.util.HashMap;

/**
 * Maps the fontWeight and fontStyle toggle buttons to and from their model values.
 */
class FontConverter implements Converter
{

	private static HashMap<String, String> fontValues = new HashMap<String, String>();
	
	static
	{
		fontValues.put( IDataGridColumnAttributeConstant.FONTWEIGHT_BOLD, "bold");
		fontValues.put( IDataGridColumnAttributeConstant.FONTSTYLE_ITALICS, "italic");
	}
	
	/** Converts the model value to UI goodness */
	public Object convertFromModeltoUI(String attributeName, Object value) 
	{
		// Only fontWeight and fontStyle have entries; other attribute names get null here and the
		// next line throws.
		String downVal = fontValues.get(attributeName); 
		// this is a toggle button, either TOGGLEUP or DOWN
		if( downVal.equals((String)value))
			return IDataGridColumnAttributeConstant.TOGGLEDOWN;
		return IDataGridColumnAttributeConstant.TOGGLEUP;
	}

	/** Converts the UI value back to model goodness */
	public Object convertFromUItoModel(String attributeName, Object value) 
	{
		String uiValue = (String)value;
		// Toggle up gives "normal" and toggle down gives "bold" or "italic"; any other value
		// passes through unchanged.
		if( IDataGridColumnAttributeConstant.TOGGLEUP.equals(uiValue))
			return IDataGridColumnAttributeConstant.FONT_TOGGLE_DEFAULT_VALUE;
		if( IDataGridColumnAttributeConstant.TOGGLEDOWN.equals(uiValue))
		{
			return fontValues.get(attributeName); 
		}
		return value;
	}
	
}
