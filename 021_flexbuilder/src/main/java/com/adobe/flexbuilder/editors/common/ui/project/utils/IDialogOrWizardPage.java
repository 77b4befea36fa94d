package com.adobe.flexbuilder.editors.common.ui.project.utils;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * protocol for the dialog
 * 
 *
 */
public interface IDialogOrWizardPage 
{
	/**
	 * @return true when a valid operation is requested.
	 */
	public boolean isValid();
	
	/**
	 * to set the valid state
	 * @param isValid
	 */
	public void setValid(boolean isValid);

	/**
	 * to set the error message for display
	 * @param newMessage
	 */
	public void setErrorMessage(String newMessage);
	
	/**
	 * to set the message for display
	 * @param newMessage
	 */
	public void setMessage(String newMessage);
	
	/**
	 * Sets the message with a type given by the caller.
	 */
	public void setMessage(String newMessage, int newType);
	
	/**
	 * 
	 * @return GridLayout
	 */
	public GridLayout initGridLayout(GridLayout layout, boolean margins);
	
	/**
	 * The shell used by the dialog or wizard page.
	 */
	public Shell getShell();
}
