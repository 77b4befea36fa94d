/*
 * Supplies a one-page wizard for editing an existing service's package name. init must run first:
 * it keeps the service, hands it to the page and creates a temporary service holding the original
 * package name. Finish writes the page's package text to the service, after a warning dialog if
 * the name changed. Cancel writes the original name back.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IServiceProperties;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;

public class J2EEServiceProperties implements IServiceProperties{
	public IFlexService service;
	public WizardPage[] pages = new WizardPage[1];
	/**
	 * Holds only the package name captured in init; finishPressed compares against it and
	 * cancelPressed restores from it.
	 */
	IFlexService tempService; // to store initial value of package
	public HashMap<ProjectConfigParams, String> projectSettings;
	
	public J2EEServiceProperties(){
		pages[0] = new J2EEServicePropertyPage(this);
	}
	
	@Override
	public WizardPage[] getConfigurationPages() {
		return pages;
	}
	
	@Override
	public IFlexService getFlexService() {
		return service;
	}
	
	/* Restore the flexService object so that the changes are reverted back
	 * @see com.adobe.flexbuilder.DCDService.extensions.IServiceProperties#cancelPressed()
	 */
	@Override
	public boolean cancelPressed() {
		service.setPackageName(tempService.getPackageName());
		return true;
	}

	/* 
	 * @see com.adobe.flexbuilder.DCDService.extensions.IServiceProperties#finishPressed()
	 */
	@Override
	public boolean finishPressed() {
		// Get the package name from the wizard page
		String packageName = ((J2EEServicePropertyPage)pages[0]).serviceDetailsComposite.getPackageText();

		// A changed name needs confirmation. The dialog defaults to Cancel (index 1), and any
		// result other than OK (index 0) keeps the wizard open without saving.
		if (!(packageName.equals(tempService.getPackageName()))) {
			String[] buttons = {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
			// button index 1 is Cancel
			MessageDialog mDialog = new MessageDialog(pages[0].getShell(), 
					Messages.getString("ServiceWizard.packageChanged"), null, 
					SWT.getMessage(Messages.getString("ServiceWizard.packageChangedMessage")), MessageDialog.WARNING,
					buttons,1);
			mDialog.create();
			int result = mDialog.open();
			  if ( result != 0) {
			     return false;
			  } 
		}
			
		// Set the changes in package name
		service.setPackageName(packageName);
		return true;
	}

	@Override
	public void init(HashMap<ProjectConfigParams, String> projectSettings, IFlexService oldService) {
		this.projectSettings = projectSettings;
		this.service = oldService;
		((J2EEServicePropertyPage)pages[0]).service = this.service;
		IProject project = DCRADServiceUtility.getProject(projectSettings.get(ProjectConfigParams.PROJECT_NAME));
		String modelFileLocation = projectSettings.get(ProjectConfigParams.MODEL_FILE_LOCATION);
		// Created through the factory with the project and model location from the settings, then
		// given a copy of the current package name.
		tempService = ServicesFactory.newFlexService("temp", project, modelFileLocation);
		tempService.setPackageName(service.getPackageName());
	}
	
	@Override
	public boolean canFinish() {
		// Finish is allowed exactly when the single page reports complete.
		if(pages[0].isPageComplete()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean backPressed() {
		return true;
	}

	@Override
	public boolean nextPressed() {
		// There is no next page, so Next is never accepted.
		return false;
	}

	@Override
	public IFile getLinkedServiceFile(IFolder servicesFolder) {
		return null;
	}

}
