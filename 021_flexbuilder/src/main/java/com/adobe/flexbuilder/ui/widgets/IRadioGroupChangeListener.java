package com.adobe.flexbuilder.ui.widgets;

import org.eclipse.swt.widgets.Button;

/**
 * Listens for changes of the selected radio button within a RadioGroup.
 */
public interface IRadioGroupChangeListener
{
	/**
	 * Called after a radio button becomes selected, with the value it was added with, which may be
	 * null.
	 */
	public void valueChange(Button sourceButton, Object newValue);
}
