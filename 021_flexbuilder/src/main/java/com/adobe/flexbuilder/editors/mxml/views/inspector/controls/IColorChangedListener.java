package com.adobe.flexbuilder.editors.mxml.views.inspector.controls;

public interface IColorChangedListener
{
	/**
	 * Called when the color attribute changes
	 * @param colorHex the new color value
	 */
	public void colorChanged(String colorHex);
}
