/*
 * Lets an existing web service be edited through a single WSDLPropertyPage, created in the
 * constructor. init supplies the service and must run before finishPressed. On finish, a
 * package-name change that differs by more than letter case needs OK in a warning dialog. The page
 * then rebuilds operations and entities, the package name is stored and function names are
 * reconciled.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.extensions.IServiceProperties;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.utils.DCDNameReconciler;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;

public class WEBServiceProperties implements IServiceProperties {
	
	public IFlexService service;
	private WizardPage[] pages = new WizardPage[1];
	
	public WEBServiceProperties() {
		pages[0] = new WSDLPropertyPage(this);
		
	}
	
	public boolean backPressed() {
		return true;
	}

	public boolean canFinish() {
		
		if (pages[0].isPageComplete()){
			return true;
		}
		return false;
	}

	public boolean cancelPressed() {
		return true;
	}

	public boolean finishPressed() {
		
		// For example, with the service in "com.a": page text "com.b" asks for confirmation and,
		// on OK, stores "com.b". Page text "COM.A" skips the dialog and keeps "com.a", because
		// case-only differences are ignored.
		String packageName = ((WSDLPropertyPage)pages[0]).serviceDetailsComposite.getPackageText();
		
		if (!packageName.equalsIgnoreCase(service.getPackageName())) {
			String[] buttons = { IDialogConstants.OK_LABEL,  IDialogConstants.CANCEL_LABEL};
			MessageDialog mDialog = new MessageDialog(pages[0].getShell(), PlaceStringResources.getString("ServiceWizard.packageChanged") , null,
					SWT.getMessage(PlaceStringResources.getString("ServiceWizard.packageChangedMessage")),
					MessageDialog.WARNING, buttons, 1);
			mDialog.create();
			int result = mDialog.open();
			// Any answer but OK (index 0), that is Cancel, the dialog's default, or closing the
			// dialog, aborts the finish and leaves the service unchanged.
			if (result != 0) {	
				return false;
			}
		}
		else packageName = service.getPackageName();
		
		// Returning here keeps the old package name, because setPackageName only runs once
		// operations and entities are rebuilt.
		if(!((WSDLPropertyPage)pages[0]).createOperationsEntities(service)) {
			return false;
		}
		service.setPackageName(packageName);
		
		DCDNameReconciler.instance().reconcileFunctionNames(service);

		return true;
	}

	public WizardPage[] getConfigurationPages() {
		return pages;
	}

	public IFlexService getFlexService() {
		return service;
	}

	/**
	 * projectSettings is not used. Only the service being edited is kept.
	 */
	public void init(HashMap<ProjectConfigParams, String> projectSettings, IFlexService selectedService) {
		service = selectedService;
	}

	public boolean nextPressed() {
		return false;
	}

	public IFile getLinkedServiceFile(IFolder servicesFolder) {
		return null;
	}

}
