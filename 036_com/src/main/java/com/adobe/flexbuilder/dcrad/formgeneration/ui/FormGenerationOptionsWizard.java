/*
 * Shows the form generation pages supplied by the options object in a JFace wizard, with its own
 * window title and image. Finishing succeeds only if every page that gathers user selections
 * accepts its input; other pages are ignored.
 */
package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.IFormGenerationOptions;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class FormGenerationOptionsWizard extends Wizard
{
	private IFormGenerationOptions fFormConfig;
	private IWizardPage[] pages;
	
	public FormGenerationOptionsWizard(IFormGenerationOptions config)
	{
		fFormConfig = config;
		this.setWindowTitle(Messages.getString("FormGenerationOptionsWizard.GenerateForm")); //$NON-NLS-1$
		this.setDefaultPageImageDescriptor(DCRADUtility.getImageDescriptor("FormGenWizard.png")); //$NON-NLS-1$
	}
	
	@Override
	public boolean performFinish() 
	{
		boolean finish = true;
		for (IWizardPage page : pages)
		{
			if (page instanceof IUserSelectionsPage)
			{
				// The && short-circuits, so once one page returns false the later pages'
				// gatherUserSelection is not called and the wizard reports failure.
				finish = finish && ((IUserSelectionsPage)page).gatherUserSelection();
			}
		}
		
		return finish;
	}
	
	@Override
	public void addPages() 
	{
		pages = fFormConfig.getPages();
		for (IWizardPage page : pages)
		{
			addPage(page);
		}
		super.addPages();
	}
	
	
}
