package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.dcrad.Messages;

import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Composite;

/**
 * This page appears when user selects WebService in the Test Service Wizard.
 * It allows to specify the inputs to run the Web Service requests.
 */
public class TestuiWizardPageTwoWS extends AbstractTestuiWizardPageTwo {

	public TestuiWizardPageTwoWS(String pageName) {
		super(pageName);
		setDescription(Messages.getString("TestuiWizardPageTwoAMF.DescriptionA")); //$NON-NLS-1$
		// The page stays incomplete until its controls have been created.
		setPageComplete(false);
	}

	protected void doCreatePageControls(Composite parent) {

		SWTUtil.createSeperator(parent, 1, 10, 1, 1);

		createOperationLabel(parent);

		SWTUtil.createSeperator(parent, 1, 5, 1, 1);

		// Service type is WebService. Create Input Table.
		if (getModel().getService().getServiceType() == ServiceTypeEnum.WebService) {
			createAMFInputTable(parent);
		}
		// Service Type is not Web Service.
		else {
			Assert
					.isTrue(
							false,
							"Invalid Service Type - '" + getModel().getService().getServiceType() + "'"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		}

		setPageComplete(true);
	}

	protected String getHelpId() {
		return "com.adobe.flexbuilder.help.OperationsInputOutputPage"; //$NON-NLS-1$
	}

	private void createAMFInputTable(Composite parent) {
		createArgsTable(parent);
	}

	protected String getCustomTopHelpMessage() {
		return Messages.getString("TestuiWizardPageTwoAMF.HelpTextStep2"); //$NON-NLS-1$
	}

	protected String getDescriptionMessage() {

		// The description is picked by whether the operation takes any arguments.
		if (getModel().getArguments().size() > 0) {
			return Messages.getString("TestuiWizardPageTwoAMF.DescriptionA"); //$NON-NLS-1$
		} else {
			return Messages.getString("TestuiWizardPageTwoAMF.DescriptionB"); //$NON-NLS-1$
		}
	}

	protected String[] getDialogSettingsKeys() {
		// This page declares no dialog settings keys, so it saves and restores nothing.
		return null;
	};

	protected Map<String, String> getDialogSettingsToBeSaved() {
		return null;
	}

	protected void setDialogSettingsFromCache(Map<String, String> settings) {
		return;
	}
}
