package com.adobe.flexbuilder.exportimport.importwizard;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The main page of the wizard that imports a project archive (FXP) made by the design tool or
 * exported by this IDE.
 */
public class ImportFXPWizardPage extends ImportWizardPage
{
	public ImportFXPWizardPage(String pageName, String description, IStructuredSelection selection)
	{
		// Adds nothing to ImportWizardPage; all behaviour comes from the base class.
		super(pageName, description, selection);
	}
}
