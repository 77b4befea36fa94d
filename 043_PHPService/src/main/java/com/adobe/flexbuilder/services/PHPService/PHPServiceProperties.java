/*
 * Supplies the single property page used to edit an existing PHP service and decides what happens
 * when the editor finishes. init must run before finishPressed, because it stores the service that
 * both the page and the package-name check read. On finish, an unchanged package name passes
 * straight through, while a changed one raises an OK/Cancel warning and only OK writes the new
 * name back to the service.
 */
package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.extensions.IServiceProperties;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;

public class PHPServiceProperties implements IServiceProperties
{
	public IFlexService service;
	
	public WizardPage[] pages;
	
	public PHPServiceProperties()
	{
		// The page is built eagerly, and init and finishPressed cast pages[0] to PHPPropertyPage,
		// so this slot must keep that type.
		pages = new WizardPage[1];
		pages[0] = new PHPPropertyPage(this);
	}
	
	/**
	 * Returns an array of configuration pages to be displayed in the editor
	 * dialog for editing the flex-service's properties.  
	 * @return WizardPage[]
	 */
	public WizardPage[] getConfigurationPages()
	{
		return pages;
	}
	


	public IFlexService getFlexService() 
	{
		return service;
	}

	public boolean cancelPressed() 
	{
		return true;
	}

	public boolean finishPressed() 
	{
		String packageName = ((PHPPropertyPage)pages[0]).serviceDetailsComposite.getPackageText();
		
		// The comparison ignores case, so "com.Foo" against a stored "com.foo" counts as unchanged
		// and shows no dialog.
		if (packageName.equalsIgnoreCase(service.getPackageName()))
			return true;

		String[] buttons = {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL};
		MessageDialog mDialog = new MessageDialog(pages[0].getShell(), Messages.getString("ServiceWizard.packageChanged"), null,
								SWT.getMessage(Messages.getString("ServiceWizard.packageChangedMessage")), MessageDialog.WARNING, 
								buttons, MessageDialog.CANCEL);

		mDialog.create();
		// Cancel is the default button; any result other than OK, including closing the dialog,
		// aborts finish and leaves the service untouched.
		int result = mDialog.open();
		
		if (result != MessageDialog.OK)
			return false;
		

		service.setPackageName(packageName);
		
		return true;
	}

	public void init(HashMap<ProjectConfigParams, String> projectSettings, IFlexService oldService) 
	{
		// The page is given the same service reference, so it works on the existing service.
		service = oldService;
		((PHPPropertyPage)pages[0]).service = service;
	}

	public boolean canFinish() 
	{
		if (pages[0].isPageComplete())
			return true;
		return false;
	}

	public boolean backPressed() 
	{
		return true;
	}

	public boolean nextPressed() 
	{
		return false;
	}

	public IFile getLinkedServiceFile(IFolder servicesFolder) {
		return null;
	}
}
