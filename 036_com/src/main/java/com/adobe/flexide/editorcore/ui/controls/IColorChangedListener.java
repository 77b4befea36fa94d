package com.adobe.flexide.editorcore.ui.controls;

/**
 * Listener for color changes made through a ColorSwatch's picker.
 */
public interface IColorChangedListener {
	/**
	 * The colorChanged method is called when the value of a ColorSwatch changes.
	 * @param newValue the new color as a string
	 */
    public void colorChanged(String newValue);
}
