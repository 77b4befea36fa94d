package com.adobe.flexbuilder.ui.widgets;

import org.eclipse.swt.widgets.Button;

abstract public class RadioGroupChangeListener implements IRadioGroupChangeListener
{
	/**
	 * 	Enables you to listen for changes in a radio button within a RadioGroup.
	 * 
	 *  subclasses should override valueChange(Button sourceButton, Object newValue);
	 */
	
	public void valueChange(Button sourceButton, Object newValue) { }
}
