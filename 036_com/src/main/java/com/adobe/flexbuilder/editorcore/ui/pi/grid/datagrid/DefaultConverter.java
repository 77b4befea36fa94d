package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Handles the default case for modelUI conversions
 */
class DefaultConverter implements Converter
{

	/**
	 * Hands back the value unchanged in either direction.
	 */
	public Object convertFromModeltoUI(String attributeName, Object value) {
		// do nothing
		return value;
	}

	public Object convertFromUItoModel(String attributeName, Object value) {
		// do nothing
		return value;
	}


}
