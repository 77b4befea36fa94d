/*
 * Maps a text decoration value between the model and a toggle button state. "underline" shows as
 * TOGGLEDOWN, and every other value shows as TOGGLEUP.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

class TextDecorationConverter implements Converter
{
	public Object convertFromModeltoUI(String attributeName, Object value)
	{
		String modelValue = (String) value;

		if ("underline".equals(modelValue))
			return "TOGGLEDOWN";
		else
			return "TOGGLEUP";
	}

	public Object convertFromUItoModel(String attributeName, Object value)
	{
		String uiValue = (String) value;

		if ("TOGGLEUP".equals(uiValue))
			return "none";
		else if ("TOGGLEDOWN".equals(uiValue))
			return "underline";
		else
			return value;
	}
}
