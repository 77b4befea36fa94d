package com.adobe.flexbuilder.editors.derived.ui;

/**
 * Notified when the value of a dialog field changes.
 */
public interface IDialogFieldListener
{
	/**
	 * The value of the given dialog field has changed.
	 */
	void dialogFieldChanged(DialogField field);
}
