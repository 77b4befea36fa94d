package com.adobe.flexbuilder.editors.derived.ui;

/**
 * Called when the button of a {@link StringButtonDialogField} is pressed.
 */
public interface IStringButtonAdapter
{
	/**
	 * Receives the field whose button was pressed or default-selected.
	 */
	void changeControlPressed(DialogField field);
}
