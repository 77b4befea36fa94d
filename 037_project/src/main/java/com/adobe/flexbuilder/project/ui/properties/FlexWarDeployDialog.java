/*
 * Shows a dialog where the user picks a war file by typing a path or browsing, then checks it and
 * deploys it into the project. The user clicks OK, and validate checks the path: it must be
 * non-empty, it must exist, and FlexProjectManager must accept it as a war. Any problem is
 * reported on a status line built into the dialog, and the OK button is disabled. On success the
 * path is stored in the shared settings, FlexProject.copyLcds runs later on the UI thread, and
 * then the dialog closes. createContents must run before okPressed, because it creates the status
 * line manager that every message method uses.
 */
package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.ValidateFlexWarVO;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog for choosing and deploying a flex war file for the flex project.
 */
public class FlexWarDeployDialog extends Dialog
{

	/**
	 * Creates an instance of this class.
	 * 
	 * @param parentShell
	 *            the provider of the parent shell
	 */
	protected FlexWarDeployDialog(IShellProvider parentShell)
	{
		super(parentShell);
	}

	/**
	 * Casts the settings to the mutable interface, so any settings object that does not implement
	 * it fails here with a ClassCastException; javaSrc is passed unchanged to copyLcds.
	 */
	protected FlexWarDeployDialog(Shell parentShell,
			IFlexProjectSettings settings, File javaSrc)
	{
		super(parentShell);
		this.settings = (IMutableFlexProjectSettings) settings;
		this.javaSrc = javaSrc;
	}

	@Override
	protected Control createContents(Composite parent)
	{
		// Created first because createStatusLine, called at the end of this method, builds its
		// control from this manager.
		createStatusLineManager();
		getShell().setText(
				FlexProjectUI
						.getString("flex.server.properties.flexWar.title"));

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(data);
		// The three columns hold the label, the text field and the browse button, and the status
		// line later spans all three.
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);

		flexWarLabel = new Label(composite, SWT.LEFT);
		flexWarLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		flexWarLabel.setText(FlexProjectUI
				.getString("NewActionScriptProjectWizardPage.javaServer.lcds.war")); //$NON-NLS-1$

		flexWarLocation = new Text(composite, SWT.BORDER | SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.minimumWidth = 300;
		flexWarLocation.setLayoutData(data);
		flexWarLocation.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e)
			{
				// Any edit re-enables OK, which undoes the disabling that okPressed applies after
				// a failed validation.
				enableOKButton(true);
			}
		});

		flexWarButton = new Button(composite, SWT.PUSH);
		flexWarButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		flexWarButton
				.setText(FlexProjectUI
						.getString("flex.server.properties.flexWar.browse")); //$NON-NLS-1$

		// add listeners
		SelectionListener selectionListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				FileDialog dlg = new FileDialog(getShell());

				// The typed text is used as the dialog's starting filter path only when it is
				// non-empty; otherwise the dialog opens wherever it defaults to.
				if (!"".equals(flexWarLocation.getText())) //$NON-NLS-1$
				{
					String initialDir = flexWarLocation.getText();
					dlg.setFilterPath(initialDir);
				}
				String selectedDirPath = dlg.open();

				// A cancelled dialog returns null, which leaves the field and the OK button as
				// they were.
				if (selectedDirPath != null)
				{
					flexWarLocation.setText(selectedDirPath.toString());
					enableOKButton(true);
				}
			}
		};

		flexWarButton.addSelectionListener(selectionListener);

		// status line
		createStatusLine(composite);

		// The base class then adds its own area and button bar, and getOKButton refers to a real
		// button only after this call.
		return super.createContents(parent);
	}

	/**
	 * Creates the status line spanning the three columns of the dialog.
	 */
	private Control createStatusLine(Composite parent)
	{
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.horizontalSpan = 3;
		Control statusLine = statusLineManager.createControl(parent);
		statusLine.setLayoutData(grid);
		return statusLine;
	}

	/**
	 * Initialize management of messages and progress bar indicator
	 */
	private void createStatusLineManager()
	{
		statusLineManager = new StatusLineManager();
	}

	protected void okPressed()
	{

		// validate has already shown the error, so OK stays disabled until the text changes or a
		// file is browsed.
		if (!validate())
		{
			enableOKButton(false);
		}
		else
		{
			// run the deploying in the UI thread so that SWT widgets can be
			// manipulated from the background-- i.e. the progress bar
			displayInfo(FlexProjectUI
					.getString("flex.server.properties.flexWar.deploy"));
			// The trimmed path is stored before the copy is queued, so copyLcds reads the new
			// location from the settings.
			settings.setFlexWarLocation(getFlexWarLocation());
			Display display = PlatformUI.getWorkbench().getDisplay();
			// okPressed returns at once, without closing; the queued runnable performs the copy
			// and only then closes the dialog.
			display.asyncExec(new Runnable()
			{
				public void run()
				{

					// Passes true for the war copy and false for the tc copy.
					FlexProject.copyLcds(settings, true /* war */, false /* tc */, javaSrc);
					close();
				}
			});
		}
	}

	private String getFlexWarLocation()
	{
		// Returns null only if the text widget was never created.
		return flexWarLocation != null ? flexWarLocation.getText().trim()
				: null;
	}

	private boolean validate()
	{
		resetMessages();
		// The path is built from the untrimmed text, but the emptiness test below uses the trimmed
		// text, so an entry of three spaces fails with the invalid-location message.
		IPath flexWarPath = new Path(flexWarLocation.getText());
		// check war location
		if (flexWarLocation.getText().trim().length() == 0)
		{
			String errorMsg = FlexProjectUI
					.getString("wizard.FlexProjectServerTypePage.errors.flexWarInvalidLocation");
			displayError(errorMsg);
			return false;
		}
		else if (!flexWarPath.toFile().exists())
		{
			String errorMsg = FlexProjectUI
					.getString("wizard.FlexProjectServerTypePage.errors.flexWarInvalid");
			displayError(errorMsg);
			return false;
		}
		else
		// check flex war file
		{
			ValidateFlexWarVO res = FlexProjectManager
					.validateFlexWarFile(flexWarPath);
			if (!res.isValid())
			{
				// This is the same message key used when the path does not exist, so the user sees
				// the same text for a missing file and a rejected one.
				String errorMsg = FlexProjectUI
						.getString("wizard.FlexProjectServerTypePage.errors.flexWarInvalid");
				displayError(errorMsg);
				return false;
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * Displays the given error message
	 * 
	 * @param message
	 *            the message to display
	 */
	private void displayError(String message)
	{
		// Clearing both the error and the info message first means the status line shows only this
		// error.
		resetMessages();
		ISharedImages bundle = PlatformUI.getWorkbench().getSharedImages();
		Image image = bundle.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
		statusLineManager.setErrorMessage(image, message);
	}

	/**
	 * Displays the given info message
	 * 
	 * @param message
	 *            the message to display
	 */
	private void displayInfo(String message)
	{
		resetMessages();
		statusLineManager.setErrorMessage(null);
		ISharedImages bundle = PlatformUI.getWorkbench().getSharedImages();
		Image image = bundle.getImage(ISharedImages.IMG_OBJS_INFO_TSK);
		statusLineManager.setMessage(image, message);
	}

	/**
	 * Reset messages
	 */
	private void resetMessages()
	{
		statusLineManager.setErrorMessage(null);
		statusLineManager.setMessage(null);

	}

	private void enableOKButton(boolean enable)
	{
		// Called from the modify listener, the browse handler and okPressed, after the button bar
		// has been built.
		getOKButton().setEnabled(enable);
	}

	private Label flexWarLabel;

	private Text flexWarLocation;

	private Button flexWarButton;

	private StatusLineManager statusLineManager;

	private IMutableFlexProjectSettings settings;

	private File javaSrc;
	
}
