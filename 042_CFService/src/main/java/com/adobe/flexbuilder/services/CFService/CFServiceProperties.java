package com.adobe.flexbuilder.services.CFService;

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

/**
 * Wizard properties for a ColdFusion service. It has a single page, and init must run before
 * finishPressed because that method reads service.
 */
public class CFServiceProperties implements IServiceProperties
{
	public IFlexService service;
	public WizardPage[] pages = new WizardPage[1];

	public CFServiceProperties()
	{
		pages[0] = new ColdFusionPropertyPage(this);

	}

	public boolean backPressed()
	{
		return true;
	}

	public boolean canFinish()
	{
		if (pages[0].isPageComplete())
		{
			return true;
		}
		return false;
	}

	public boolean cancelPressed()
	{
		return true;
	}

	public boolean finishPressed()
	{
		String packageName =
            ((ColdFusionPropertyPage) pages[0]).serviceDetailsComposite.getPackageText();
		// An unchanged package name, compared case-insensitively, needs no confirmation.
		if (packageName.equalsIgnoreCase(service.getPackageName()))
		{
			return true;
		}

		// if package has been changed and this service is being
		// refreshed, ask user for confirmation.
		String[] buttons = new String[] { IDialogConstants.OK_LABEL,IDialogConstants.CANCEL_LABEL};
		MessageDialog mDialog = new MessageDialog(pages[0].getShell(), Messages
				.getString("ServiceWizard.packageChanged"), null, // accept the default window icon
				SWT.getMessage(Messages.getString("ServiceWizard.packageChangedMessage")), MessageDialog.WARNING,
				buttons, 1); // cancel is the default
		mDialog.create();
		int result = mDialog.open();

		// Index 1 is the Cancel button. Closing the dialog returns another value, which is treated
		// as Cancel too.
		if (result != 0)
		{
			return false;
		}

		// if cancel button is not pressed, set the service package
		service.setPackageName(packageName);

		return true;

	}

	public WizardPage[] getConfigurationPages()
	{
		return pages;
	}

	public IFlexService getFlexService()
	{
		return service;
	}

	public void init(HashMap<ProjectConfigParams, String> projectSettings, IFlexService oldService)
	{
		service = oldService;
		((ColdFusionPropertyPage) pages[0]).service = service;
	}

	public boolean nextPressed()
	{
		return false;
	}

	public IFile getLinkedServiceFile(IFolder servicesFolder) {
		return null;
	}
}
