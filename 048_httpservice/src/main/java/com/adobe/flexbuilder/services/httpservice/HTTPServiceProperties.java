/*
 * Lets the user edit an existing HTTP service through one page bound to an HTTPService wrapper
 * built in init. Cancel stops editing on the page and calls undoChanges on the wrapper. Finish
 * compares the page's package name with the old one, asks for confirmation when they differ, and
 * then calls updateFlexService. init must run before any button or query method, because each of
 * them dereferences fPages[0] or fHTTPService.
 */
package com.adobe.flexbuilder.services.httpservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.ServiceWizardActionEnum;
import com.adobe.flexbuilder.DCDService.extensions.IServiceProperties;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;

/*
 * Properties wizard for an existing HTTP service. On finish, a change of the
 * package name has to be confirmed by the user.
 */

public class HTTPServiceProperties implements IServiceProperties
{
	/**
	 * Holds exactly one page, which init sets; until then the slot is null.
	 */
	public WizardPage[] fPages = new WizardPage[1];

	private HTTPService fHTTPService;

	public HTTPServiceProperties()
	{

	}

	@Override
	public boolean backPressed()
	{
		return true;
	}

	@Override
	public boolean canFinish()
	{
		if (fPages[0].isPageComplete())
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean cancelPressed()
	{
		((com.adobe.flexbuilder.services.httpservice.HTTPServicePage) fPages[0])
				.cancelEditing();
		fHTTPService.undoChanges();
		return true;
	}

	@Override
	public boolean finishPressed()
	{
		String packageName = ((com.adobe.flexbuilder.services.httpservice.HTTPServicePage) fPages[0])
				.getPackageName();

		if ("macosx".equals(Platform.getOS()))
		{
			((com.adobe.flexbuilder.services.httpservice.HTTPServicePage) fPages[0])
					.getControl().setFocus();
		}

		// The comparison ignores case, so a rename from "com.Foo" to "com.foo" counts as unchanged
		// and takes the else branch, which sets the package name back to the old value.
		if (!packageName.equalsIgnoreCase(fHTTPService.getOldPackageName()))
		{
			// OK is index 0 and Cancel is index 1; the last constructor argument makes Cancel the
			// default button.
			String[] buttons = { IDialogConstants.OK_LABEL,
					IDialogConstants.CANCEL_LABEL };

			// create message dialog with OK and Cancel label
			MessageDialog mDialog = new MessageDialog(fPages[0].getShell(),
					Messages.getString("ServiceWizard.packageChanged"), //$NON-NLS-1$
					null, // accept the default window icon
					SWT.getMessage(Messages
							.getString("ServiceWizard.packageChangedMessage")), //$NON-NLS-1$
					MessageDialog.WARNING, buttons, 1);
			mDialog.create();
			int result = mDialog.open();
			// Only OK (0) continues; Cancel (1) or closing the dialog returns false, so the wizard
			// stays open and updateFlexService is not called.
			if (result != 0)
			{
				return false;
			}
		}
		else
		{
			try
			{
				fHTTPService.setPackageName(fHTTPService.getOldPackageName());
			}
			catch (Exception e)
			{
			}
		}
		fHTTPService.updateFlexService();
		return true;
	}

	@Override
	public WizardPage[] getConfigurationPages()
	{
		return fPages;
	}

	@Override
	public IFlexService getFlexService()
	{
		return fHTTPService.getFlexService();
	}

	@Override
	public IFile getLinkedServiceFile(IFolder servicesFolder)
	{
		return null;
	}

	@Override
	public void init(HashMap<ProjectConfigParams, String> projectParams,
			IFlexService fService)
	{
		// A new HTTP Services instance is created using the current service
		fHTTPService = new HTTPService(fService);
		// The page receives the same HTTPService object that finishPressed and cancelPressed later
		// act on.
		fPages[0] = new com.adobe.flexbuilder.services.httpservice.HTTPServicePage(
				ServiceWizardActionEnum.ShowProperties, fHTTPService);
		fHTTPService.setProjectSettings(projectParams);
	}

	@Override
	public boolean nextPressed()
	{
		// There is only one page, so there is no next page.
		return false;
	}

}
