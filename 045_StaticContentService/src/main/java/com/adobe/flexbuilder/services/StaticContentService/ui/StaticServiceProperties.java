package com.adobe.flexbuilder.services.StaticContentService.ui;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.ServiceWizardActionEnum;
import com.adobe.flexbuilder.DCDService.extensions.IServiceProperties;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.StaticContentService.Messages;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLService;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLServiceFactory;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLServiceUtility;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;

@SuppressWarnings("restriction")
public class StaticServiceProperties implements IServiceProperties {

	private XMLService xmlService;
	private StaticServicePage xmlPropertiesPage;

	/**
	 * Return true to enable the Back button.
	 */
	public boolean backPressed() {
		return true;
	}

	/**
	 * Return true to enable the Finish button.
	 */
	public boolean canFinish() {
		return xmlPropertiesPage.isPageComplete();
	}

	/**
	 * Return true to enable the Cancel button.
	 */
	public boolean cancelPressed() {
		return true;
	}

	/**
	 * Asks for confirmation if the package was renamed, then updates the
	 * flex service. Returns false if the user cancels.
	 */
	public boolean finishPressed() {
		// A renamed package needs the user's confirmation before the service is changed.
		if (xmlService.isPackageRenamed()) {
			boolean result = MessageDialog.openConfirm(xmlPropertiesPage
					.getShell(), Messages
					.getString("ServiceWizard.packageChanged"), Messages
					.getString("ServiceWizard.packageChangedMessage",
							xmlPropertiesPage.getShell()));
			if (!result) {

				return false;
			}
		}

		// Runs only after any confirmation, so a cancel leaves the service untouched.
		xmlService.updateFlexService();

		return true;
	}

	/**
	 * Return the properties pages.
	 */
	public WizardPage[] getConfigurationPages() {
		return new WizardPage[] { xmlPropertiesPage };
	}

	/**
	 * Return the flex service for this wizard.
	 */
	public IFlexService getFlexService() {
		return xmlService.getFlexService();
	}

	/**
	 * Sets up editing of an existing service; must run before any other method here, since they
	 * all use the service or page it creates.
	 */
	public void init(HashMap<ProjectConfigParams, String> projectSettings,
			IFlexService service) {
		// The factory overload taking an IFlexService returns an XMLServiceUpdateState.
		xmlService = XMLServiceFactory.getXMLService(service,
				XMLServiceUtility.getEntities(), projectSettings);
		xmlPropertiesPage = new StaticServicePropertyPage(
				ServiceWizardActionEnum.ShowProperties, xmlService);
	}

	public boolean nextPressed() {
		// there is only one page
		return false;
	}

	/**
	 * Requires init to have run; the file is created by the XML service inside the given folder.
	 */
	public IFile getLinkedServiceFile(IFolder servicesFolder) {
		return xmlService.createLinkedFileInProject(servicesFolder);
	}

}
