/*
 * Receives validation outcomes: a warning or error message together with the Validator that
 * produced it, or success with only the Validator.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

interface IValidationListener 
{
	public void notifyValidatedWithWarnings(String message, Validator validatedObject);
	public void notifyValidatedWithErrors(String message, Validator validatedObject);
	/** when the validation is successfully done */ 
	public void notifyValidationSuccess(Validator validatedObject);
}
