package com.adobe.flexbuilder.dcrad.formgeneration.ui;

/**
 * A page of the form generation wizard that copies what the user chose into the wizard's options.
 */
public interface IUserSelectionsPage
{
	/**
	 * Stores the page's choices in the form generation options.
	 * 
	 * @return false when the choices are not complete, so the wizard must not finish
	 */
	boolean gatherUserSelection();
}
