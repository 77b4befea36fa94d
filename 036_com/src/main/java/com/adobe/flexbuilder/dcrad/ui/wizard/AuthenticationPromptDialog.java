/*
 * Shows a modal prompt that collects up to two sets of credentials, a basic set and an optional
 * remote set, each with a username, a masked password, a remember choice and a checkbox that
 * enables the section. The static getUserInput is the only way in: it copies the caller's defaults
 * into fields, builds the widgets, runs init to sync checkboxes, enabling and focus, then opens
 * the dialog and packs the result into an array. Text, key and checkbox listeners keep the
 * username, password and flag fields in step with the widgets, and checkOkButton re-checks the OK
 * button after each relevant change. The remote widgets exist only when remote is required, so
 * every remote access is guarded by that flag or a null check.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard;

import static com.adobe.flexbuilder.dcrad.ui.wizard.CommonStrings.EMPTY_STRING;

import com.adobe.flexbuilder.dcrad.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *  A authentication dialog for data centric integration projects.
 *
 */
public class AuthenticationPromptDialog extends MessageDialog
{
	/**
	 * Each section's checkbox selection decides whether its composite is enabled and whether
	 * checkOkButton requires a username for it.
	 */
	private Button basicEnabledCheckbox;
	/**
	 * Read by init before the widgets are synced, then updated by the basic checkbox listener and
	 * returned as element 0 of the result.
	 */
	private boolean isBasicEnabled;
    private String  defaultBasicUsername = EMPTY_STRING;
    private String  defaultBasicPassword = EMPTY_STRING;
	private Text basicUsernameText;
	private Text basicPasswordText;
	private Label basicUsernameLabel;
	private Label basicPasswordLabel;
	private Button basicRememberCheckbox;

	/**
	 * Copies of the widget text, kept current by listeners so they can still be read after open()
	 * returns and the widgets are disposed.
	 */
	private String basicUsername;
	private String basicPassword;
	private boolean isSaveBasicPassword;

	private Button remoteEnabledCheckbox;
	/**
	 * Stays at the caller's value when the remote area is not built, because no listener exists to
	 * change it.
	 */
	private boolean isRemoteEnabled;
	private String  defaultRemoteUsername = EMPTY_STRING;
    private String  defaultRemotePassword = EMPTY_STRING;
	private Text remoteUsernameText;
	private Text remotePasswordText;
	private Label remoteUsernameLabel;
	private Label remotePasswordLabel;
	private Button remoteRememberCheckbox;

	/**
	 * Never assigned unless the remote area is built; getUserInput replaces it with an empty
	 * string when remote is disabled.
	 */
	private String remoteUsername;
	private String remotePassword;
	private boolean isSaveRemotePassword;

	private Composite remoteComposite;

	private Composite basicComposite;

	/**
	 * Must be set before create(), since createCustomArea reads it to decide whether the remote
	 * widgets are built at all.
	 */
	private boolean isRemoteRequired;

	/**
	 * Private, so instances come only from getUserInput, which overwrites both remember flags
	 * cleared here with the caller's values.
	 */
	private AuthenticationPromptDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex)
	{
		super(parentShell,dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		isSaveRemotePassword = false;
		isSaveBasicPassword = false;
		// Adds resizing and application modality to the usual message dialog shell.
		setShellStyle(SWT.RESIZE | SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
	}

	/**
	 * Called by MessageDialog while create() runs, so the defaults and isRemoteRequired copied in
	 * by getUserInput are already in place.
	 */
	@Override
	protected Control createCustomArea(Composite parent)
	{
		Composite inputComposite = new Composite(parent, SWT.NONE);
		inputComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
		GridLayout layout = new GridLayout(1,false);
		inputComposite.setLayout(layout);
		createBasicArea(inputComposite);
		if (isRemoteRequired)
		{
			// An empty label adds a blank row to the one-column grid between the basic and remote
			// sections.
			new Label(inputComposite, SWT.NONE);
			createRemoteArea(inputComposite);
		}
		return inputComposite;
	}

	private void createBasicArea(Composite inputComposite)
	{
		//add group name
		basicEnabledCheckbox = new Button(inputComposite, SWT.CHECK);
		basicEnabledCheckbox.setText(Messages.getString("AuthenticationDialog.basicAuthGroup"));

		//add group
		Composite basicGroup = new Composite (inputComposite, SWT.SHADOW_ETCHED_IN);
		basicGroup.setLayout(new GridLayout(1,false));
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		basicGroup.setLayoutData(gridData1);

		basicComposite = new Composite(basicGroup, SWT.NONE);
		basicComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		basicComposite.setLayout(new GridLayout(2,false));

		basicUsernameLabel = new Label(basicComposite,SWT.NONE);
		basicUsernameLabel.setText(Messages.getString("AuthenticationDialog.username"));
		basicUsernameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		basicUsernameText = new Text(basicComposite, SWT.BORDER | SWT.SINGLE);
		basicUsernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		basicPasswordLabel = new Label(basicComposite,SWT.NONE);
		basicPasswordLabel.setText(Messages.getString("AuthenticationDialog.password"));
		basicPasswordLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		basicPasswordText = new Text(basicComposite, SWT.BORDER | SWT.SINGLE);
		basicPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		basicRememberCheckbox = new Button(basicComposite,SWT.CHECK);
		basicRememberCheckbox.setText(Messages.getString("AuthenticationDialog.rememberCheck"));
		// Spans both grid columns so the checkbox sits on its own row under the label and text
		// pairs.
		basicRememberCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));

		// SWT does not fire selection events for programmatic setSelection, so the toggle listener
		// below starts from a flag that matches the box.
		basicRememberCheckbox.setSelection(isSaveBasicPassword);

		// The field mirrors the preset text, since the listeners are added only after it is set.
		basicUsernameText.setText(defaultBasicUsername);
		basicUsername = defaultBasicUsername;

		basicPasswordText.setText(defaultBasicPassword);
		basicPassword = defaultBasicPassword;

		// Masks typed characters so the password is not shown on screen.
		basicPasswordText.setEchoChar('*');

        basicUsernameText.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e)
			{

			}
			// Fields are updated on key release here; a value that changes without a key event is
			// picked up by the modify listener below.
			public void keyReleased(KeyEvent e)
			{
                basicUsername = basicUsernameText.getText();
				// Only the username affects the OK button, so only username listeners call
				// checkOkButton and the password ones do not.
				checkOkButton();
			}


		});
		basicUsernameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
			{
				basicUsername = basicUsernameText.getText();
				checkOkButton();
			}
		});
		basicPasswordText.addKeyListener(new KeyListener(){

			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
                basicPassword = basicPasswordText.getText();
			}
		});
		basicPasswordText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
			{
				basicPassword = basicPasswordText.getText();
			}
		});
		basicRememberCheckbox.addSelectionListener(new SelectionAdapter()
		{

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Flips the flag instead of reading the box, so it stays correct only while each
				// click fires exactly one event, starting from the synced state set above.
				isSaveBasicPassword = !isSaveBasicPassword;
			}

		});

		basicEnabledCheckbox.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Reads the box's real state, so checking or clearing it enables or disables the
				// whole section and rechecks OK.
				if (basicEnabledCheckbox.getSelection())
				{
					//basic is selected/enabled
					enableComposite(basicComposite, true);
					isBasicEnabled = true;
				}
				else
				{
					//basic is not selected/enabled
					enableComposite(basicComposite, false);
					isBasicEnabled = false;
				}
				checkOkButton();

			}
		});
	}

	private void createRemoteArea(Composite inputComposite)
	{

		//add group name
		remoteEnabledCheckbox = new Button(inputComposite, SWT.CHECK);
		remoteEnabledCheckbox.setText(Messages.getString("AuthenticationDialog.remoteAuthGroup"));

		//add group
		Composite remoteGroup = new Composite (inputComposite, SWT.SHADOW_ETCHED_IN);
		// Unlike the basic group this grid uses equal-width columns, which makes no difference
		// with a single column.
		remoteGroup.setLayout(new GridLayout(1,true));
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		remoteGroup.setLayoutData(gridData1);

		remoteComposite = new Composite(remoteGroup, SWT.NONE);
		remoteComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		remoteComposite.setLayout(new GridLayout(2,false));

		remoteUsernameLabel = new Label(remoteComposite,SWT.NONE);
		remoteUsernameLabel.setText(Messages.getString("AuthenticationDialog.username"));
		remoteUsernameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		remoteUsernameText = new Text(remoteComposite, SWT.BORDER | SWT.SINGLE);
		remoteUsernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		remotePasswordLabel = new Label(remoteComposite,SWT.NONE);
		remotePasswordLabel.setText(Messages.getString("AuthenticationDialog.password"));
		remotePasswordLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
		remotePasswordText = new Text(remoteComposite, SWT.BORDER | SWT.SINGLE);
		remotePasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		remoteRememberCheckbox = new Button(remoteComposite,SWT.CHECK);
		remoteRememberCheckbox.setText(Messages.getString("AuthenticationDialog.rememberCheck"));
		remoteRememberCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));

		// Same start-in-sync rule as the basic remember box.
		remoteRememberCheckbox.setSelection(isSaveRemotePassword);

		// The field mirrors the preset text, since the listeners are added only after it is set.
		remoteUsernameText.setText(defaultRemoteUsername);
		remoteUsername = defaultRemoteUsername;

		remotePasswordText.setText(defaultRemotePassword);
		remotePassword = defaultRemotePassword;

		remotePasswordText.setEchoChar('*');


		remoteUsernameText.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e)
			{

			}
			public void keyReleased(KeyEvent e)
			{
                remoteUsername = remoteUsernameText.getText();
				checkOkButton();
			}


		});
		remoteUsernameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
			{
				remoteUsername = remoteUsernameText.getText();
				checkOkButton();
			}
		});
		remotePasswordText.addKeyListener(new KeyListener(){

			public void keyPressed(KeyEvent e)
			{
			}

			public void keyReleased(KeyEvent e)
			{
                remotePassword = remotePasswordText.getText();
			}
		});
		remotePasswordText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e)
			{
				remotePassword = remotePasswordText.getText();
			}
		});
		remoteRememberCheckbox.addSelectionListener(new SelectionAdapter()
		{

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Same flip-on-click rule as the basic remember listener.
				isSaveRemotePassword = !isSaveRemotePassword;
			}

		});

		remoteEnabledCheckbox.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (remoteEnabledCheckbox.getSelection())
				{
					//remote is selected/enabled
					enableComposite(remoteComposite, true);
					isRemoteEnabled = true;
				}
				else
				{
					//remote is not selected/enabled
					enableComposite(remoteComposite, false);
					isRemoteEnabled = false;
				}
				checkOkButton();

			}
		});

	}

	/**
	 * Needs the widgets from create() and the OK button, so getUserInput calls it between create()
	 * and open().
	 */
	private void init()
	{
		if (isRemoteRequired)
		{
			// When both sections exist, each checkbox and composite follow the caller's flags;
			// with both enabled, basic is focused last and wins.
			enableComposite(remoteComposite, isRemoteEnabled);
			remoteEnabledCheckbox.setSelection(isRemoteEnabled);
			basicEnabledCheckbox.setSelection(isBasicEnabled);

		    if(isRemoteEnabled)
			    remoteUsernameText.setFocus();
		}
		else
		{
			// Without a remote section, basic is forced on, since it is the only way to enable OK.
			isBasicEnabled = true;
			basicEnabledCheckbox.setSelection(isBasicEnabled);
			((GridData)basicEnabledCheckbox.getLayoutData()).heightHint = 0;
			basicEnabledCheckbox.getParent().layout(true);
		}

		if (isBasicEnabled)
		{
			basicUsernameText.setFocus();
		}
		// Runs in both branches so the basic composite always matches isBasicEnabled before the
		// dialog is shown.
		enableComposite(basicComposite, isBasicEnabled);
		checkOkButton();
	}

	/**
	 * Disables the composite and its direct children only; deeper descendants keep their own
	 * state.
	 */
	private void enableComposite(Composite composite, boolean flag)
	{
		composite.setEnabled(flag);
		Control[] children = composite.getChildren();
		if (children.length > 0)
		{
			for (int i = 0; i < children.length; i++)
			{
				children[i].setEnabled(flag);
			}
		}
		else
		{
			return;
		}

	}

	/**
	 * OK is enabled only when at least one section is checked and every checked section has a
	 * non-empty username. Example: remote required, basic unchecked, remote checked with username
	 * "" gives false; typing "a" fires the modify listener, remoteUsername becomes "a", and the
	 * result is true.
	 */
	private void checkOkButton()
	{
		Button okButton = getButton(IDialogConstants.OK_ID);

		boolean enabled = true;

		// A null remote checkbox means the remote area was not built, so only the basic box
		// counts.
		if (!basicEnabledCheckbox.getSelection() &&
		(remoteEnabledCheckbox == null || (remoteEnabledCheckbox != null && !remoteEnabledCheckbox.getSelection())))
		{
			enabled = false;
		}

		 // if basic is enabled and the username is empty
		 if(basicEnabledCheckbox.getSelection() && basicUsername.equals(EMPTY_STRING))
		 {
		     enabled = false;
		 }

		 // if remote is enabled and the username is empty
		 if( isRemoteRequired && remoteEnabledCheckbox.getSelection() && remoteUsername.equals(EMPTY_STRING))
		 {
		     enabled = false;
		 }

		okButton.setEnabled(enabled);

	}

	/**
	 * Returns null on cancel or close; on OK it returns eight elements: the basic enabled flag,
	 * username, password and remember flag, then the same four for remote, with the flags boxed as
	 * Boolean.
	 */
	public static Object[] getUserInput(Shell parent, boolean isBasicEnabled, String defaultBasicUsername, String defaultBasicPassword, boolean isSaveBasicPassword, boolean isRemoteEnabled, String defaultRemoteUsername, String defaultRemotePassword, boolean isSaveRemotePassword, boolean isRemoteRequired)
	{
		AuthenticationPromptDialog dialog =
			new AuthenticationPromptDialog(parent,
				Messages.getString("AuthenticationDialog.title"),
				null,
				Messages.getString("AuthenticationDialog.message"),
				MessageDialog.NONE,
				new String[]
				{ IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		dialog.isBasicEnabled = isBasicEnabled;
		dialog.defaultBasicUsername = defaultBasicUsername;
		dialog.defaultBasicPassword = defaultBasicPassword;
		dialog.isSaveBasicPassword = isSaveBasicPassword;
		dialog.isRemoteEnabled = isRemoteEnabled;
		dialog.defaultRemoteUsername = defaultRemoteUsername;
		dialog.defaultRemotePassword = defaultRemotePassword;
		dialog.isSaveRemotePassword = isSaveRemotePassword;
		dialog.isRemoteRequired = isRemoteRequired;

        // Must follow the field assignments above, since widget creation reads them, and must
        // precede init, which uses the widgets.
        dialog.create();
        dialog.init();
		// The listeners update the fields while the dialog runs, so the values are read from the
		// fields here, not from widgets.
		if (dialog.open() == AuthenticationPromptDialog.OK)
		{
			// A disabled section reports empty strings even if text was typed before its box was
			// cleared.
			if (!dialog.isBasicEnabled)
			{
				dialog.basicUsername = EMPTY_STRING;
				dialog.basicPassword = EMPTY_STRING;
			}
			if (!dialog.isRemoteEnabled)
			{
				dialog.remoteUsername = EMPTY_STRING;
				dialog.remotePassword = EMPTY_STRING;
			}

			return new Object[]
				{ dialog.isBasicEnabled, dialog.basicUsername, dialog.basicPassword, dialog.isSaveBasicPassword, dialog.isRemoteEnabled, dialog.remoteUsername, dialog.remotePassword, dialog.isSaveRemotePassword };
		}
		else
		{
			return null;
		}
	}
}
