/*
 * Property page for an existing static XML service. validatePage shows a hint that depends on
 * whether a local file or a URL is used. It then runs the service's checks in a fixed order and
 * marks the page complete only when every check that runs passes.
 */
package com.adobe.flexbuilder.services.StaticContentService.ui;

import com.adobe.flexbuilder.DCDService.core.ServiceWizardActionEnum;
import com.adobe.flexbuilder.services.StaticContentService.Messages;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLService;

import org.eclipse.jface.dialogs.IMessageProvider;

@SuppressWarnings("restriction")
public class StaticServicePropertyPage extends StaticServicePage {

	public StaticServicePropertyPage(ServiceWizardActionEnum action,
			XMLService xmlService) {
		super(action, xmlService);
	}

	@Override
	protected void validatePage() {

		if (isBrowse) {
			setMessage(Messages.getString("StaticContent.localXML_description"),
								IMessageProvider.NONE);

		} else {
			setMessage(Messages.getString("StaticContent.URL_description"),
					IMessageProvider.NONE);
		}

		boolean complete = validateLocation();

		// Each check runs only if all earlier ones passed, so the first failure skips the rest and
		// leaves the page incomplete.
		if (complete) {
			setDescriptionMessage();
			complete = xmlService.validateSelectedNode();
		}

		if (complete) {
			setDescriptionMessage();
			complete = xmlService.validateServiceName(serviceDetailsComposite
					.getServiceText());
		}

		if (complete) {
			setDescriptionMessage();
			complete = xmlService.validatePackageName(serviceDetailsComposite
					.getPackageText());
		}
		
		if (complete) {
			setDescriptionMessage();
			// The entity package text goes through the same package-name check as the service
			// package.
			complete = xmlService.validatePackageName(serviceDetailsComposite
					.getEntityPackageText());
		}	
		
		// This check applies only after the service has been invoked; otherwise it is skipped and
		// does not block completion.
		if (complete && xmlService.isInvoked()) {
			setDescriptionMessage();
			complete = xmlService.validateIntrospectedNode();
		}

		if (complete) {
			setDescriptionMessage();
			complete = xmlService.validateInputParameters();
		}

		setPageComplete(complete);

	}
}
