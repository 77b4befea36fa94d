package com.adobe.flexbuilder.ui.wizards;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;

abstract public class FlexBuilderWizardPage extends WizardPage
{
	/**
	 * 	Provides functionality common to WizardPages in FlexBuilder
	 */
	
	public FlexBuilderWizardPage(String pageName)
	{
		super(pageName);
	}
	
	/**
	 * 	Sets the text of the message area as an error-level message.
	 */
	public void setErrorMessage(String errorMessage)
	{
		// The message goes through setMessage at ERROR level instead of WizardPage's own error
		// message.
		setMessage(errorMessage, IMessageProvider.ERROR);
	}
	
	/**
	 * 	Disposes the page's control, if any, and clears it.
	 * 	Subclasses that override this method should call super.reset().
	 */
	public void reset()
	{
		if(getControl() != null)
		{
			getControl().dispose();
			// Clearing the control means a later getControl() returns null, so the page can build
			// a new control.
			setControl(null);
		}
	}
}
