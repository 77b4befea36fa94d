/*
 * Project property page that lets the user choose the data model file, checks that choice and
 * writes it into the project settings. A DataModelProvider, bound to the project when the contents
 * are built, says whether the data model may be configured, validates a path and resolves or
 * creates the file. DataModelConfigUI holds the controls and reports what the user picked. isValid
 * keeps the controls and Apply button in step with that permission, and applyProjectSettings
 * validates, asks for confirmation and saves only a changed, valid location.
 */
package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.DataModelConfigUI;
import com.adobe.flexbuilder.project.ui.utils.DataModelProvider;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;

/**
 * DataModelPropertyPage is used to show, change the location of the data model
 * file.
 * 
 */

public class DataModelPropertyPage extends AbstractFlexProjectPropertyPage implements IWorkbenchPropertyPage
{
	private DataModelProvider dataModelProvider = new DataModelProvider();
	private DataModelConfigUI dataModelConfigUI = new DataModelConfigUI(this);

	private final static String CONFIRMATION_MESSAGE = "DataModelPropertyPage.changeModelFile.confirmation.msg";
	private final static String CONFIRMATION_MESSAGE_TITLE = "DataModelPropertyPage.changeModelFile.confirmation.title";
	private final static String ERRORDLG_TITLE = "DataModelPropertyPage.errorDialog.title";
	private final static String ERRORDLG_MESSAGE = "DataModelPropertyPage.errorDialog.message";
	private final static String ERRORDLG_REASON = "DataModelPropertyPage.errorDialog.reason";
	private static final String DATAMODEL_DISABLED_MSG = "DataModelPropertyPage.datamodel.diabled";

	/**
	 * Kept from createContents so the error dialog can use its shell as parent.
	 */
	private Composite parent;

	public void createControl(Composite parent)
	{
		super.createControl(parent);
		Button restoreDefsButton = getDefaultsButton();
		// Hides the restore-defaults button only when the base page created one.
		if (restoreDefsButton != null)
		restoreDefsButton.setVisible(false);
	}

	//Displays an info message if DataModel is disabled for the current project
	public boolean isValid()
	{
		// Checked on every call, so the controls, message and Apply button follow the provider's
		// current answer rather than its answer at creation.
		boolean shouldEnable = dataModelProvider.shouldDataModelConfigBeEnabled();
		dataModelConfigUI.enableUI(shouldEnable);

		if (!shouldEnable)
		{
			setMessage(FlexProjectUI.getString(DATAMODEL_DISABLED_MSG), IMessageProvider.INFORMATION);
		}
		else
		{
			setMessage(null);
		}
		getApplyButton().setEnabled(shouldEnable);
		return super.isValid();
	}

	protected Control createContents(Composite parent)
	{
		this.parent = parent;
		// The provider must know the project before it is asked about enablement or the current
		// file path.
		dataModelProvider.setProject(getFlexProject());
		dataModelConfigUI.createContents(parent, dataModelProvider.shouldDataModelConfigBeEnabled(), dataModelProvider
				.getFmlFile());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.DataModelPropertyPage");
		return null;
	}

	protected boolean applyProjectSettings()
	{
		// When the user left the location alone, nothing is validated or saved and the apply goes
		// through.
		if (!dataModelConfigUI.isDataModelLocationModifiedByUser())
			return true;
		IFlexProject project = getFlexProject();
		IMutableFlexProjectSettings settings = project.getFlexProjectSettingsClone();
		String newDataModelLocation = dataModelConfigUI.getSelectedDataModelFile();
		String oldDataModelLocation = dataModelProvider.getFmlFile();

		Collection<String> messages = new ArrayList<String>();
		// Validation puts every problem it finds into messages, which are shown before any change
		// is made.
		boolean isValid = dataModelProvider.validateDataModel(newDataModelLocation, messages);

		if (isValid)
			setErrorMessage(null);
		else
			createdErrorDialog(messages);

		// A change is written only when the location differs and is valid; a valid but unchanged
		// location goes straight to adding library paths.
		if (dataModelProvider.isConfigurationChanged(oldDataModelLocation, newDataModelLocation) && isValid)
		{
			// If the user declines, nothing is saved, but a valid location still adds library
			// paths and returns true.
			if (confirmChangeInFml())
			{ // require confirmation from user
				try
				{
					// A file inside the project is stored by its project-relative path; a file
					// outside gets a linked file, whose path is stored.
					if (dataModelProvider.isProjectResource(newDataModelLocation, getFlexProject()))
					{
						IFile file = dataModelProvider.getFmlPathInProject(newDataModelLocation, oldDataModelLocation,
								project);
						settings.setDataModelLocation(file.getProjectRelativePath().toPortableString());
						setProjectDescription(getFlexProject(), settings);
						// Appending an empty stream leaves the contents as they were; FORCE lets
						// the write proceed even if the workspace is out of sync with the file
						// system.
						file.appendContents(new ByteArrayInputStream("".getBytes()), IFile.FORCE, null);

					}
					else
					{
						// Here the settings are saved before the linked file is created, so a
						// failure in createLinkedFile leaves the new location already stored.
						settings.setDataModelLocation(dataModelProvider.getToBeCreatedLinkedFile(newDataModelLocation));
						setProjectDescription(getFlexProject(), settings);
						IFile file = dataModelProvider.createLinkedFile(newDataModelLocation, oldDataModelLocation);
						file.appendContents(new ByteArrayInputStream("".getBytes()), IFile.FORCE, null);
					}
				}
				catch (Exception e)
				{
					// Any failure while changing the file is shown on the page and refuses the
					// apply.
					setErrorMessage(e.getMessage());
					return false;
				}
			}
		}
		if (isValid)
		{
			DCRADUtility.addLibPaths(project);
			return true;
		}
		else
			return false;
	}

	/**
	 * Show the error dialog with passed in messages
	 * 
	 * @param messages
	 */
	private void createdErrorDialog(Collection<String> messages)
	{
		MultiStatus status = new MultiStatus("com.adobe.flexbuilder.project.ui", IStatus.ERROR, FlexProjectUI
				.getString(ERRORDLG_REASON), null);
		// With exactly one message it goes to the page's error area and no dialog opens; with two
		// or more, each becomes a child status, so three messages give one dialog listing three
		// errors. With no messages the dialog opens with an empty status.
		for (String msg : messages)
			if (messages.size() == 1)
			{ // if there is only one message then show it on the error pane
				setErrorMessage(msg);
				return;
			}
			else
			{
				status.add(new Status(IStatus.ERROR, "com.adobe.flexbuilder.project.ui", msg));
			}
		ErrorDialog.openError(parent.getShell(), FlexProjectUI.getString(ERRORDLG_TITLE), FlexProjectUI
				.getString(ERRORDLG_MESSAGE), status);
	}

	private boolean confirmChangeInFml()
	{
		Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		return MessageDialog.openConfirm(displayShell, FlexProjectUI.getString(CONFIRMATION_MESSAGE_TITLE),
				FlexProjectUI.getString(CONFIRMATION_MESSAGE));

	}

}
