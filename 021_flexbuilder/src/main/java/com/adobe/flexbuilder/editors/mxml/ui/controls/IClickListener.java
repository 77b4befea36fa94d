package com.adobe.flexbuilder.editors.mxml.ui.controls;

/**
 * Click events listeners for the icons buttons and sub classes
 */

public interface IClickListener 
{
	/**
	 * The button that fired the click is passed along, so one listener can serve several buttons
	 * and tell them apart.
	 */
	public void clicked(final AbstractButton trigger);
}
