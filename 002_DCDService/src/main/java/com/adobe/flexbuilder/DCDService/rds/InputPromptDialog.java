/*
 * Modal question dialog that asks for a username and password and offers a checkbox saying no
 * password is needed. getUserInput seeds the protected fields, calls create() to build the
 * widgets, sets focus and the OK state, then blocks in open(). While the dialog is shown, key and
 * selection listeners copy the user's input back into those fields, and checkOkButton keeps OK
 * disabled while a password is required but empty. After the dialog closes, the fields are
 * returned as an array, or null on cancel.
 */
package com.adobe.flexbuilder.DCDService.rds;

import com.adobe.flexbuilder.DCDService.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputPromptDialog extends MessageDialog {

	/**
	 * When true, the password field echoes '*'; createCustomArea reads this once, so it must be
	 * set before create().
	 */
	private boolean doMask = false;
	private Text usernameText;
	private Text passwordText;
	private Button checkbox;
	private Label usernameLabel;
	private Label passwordLabel;

	/**
	 * These three fields are seeded by getUserInput before create(), kept current by the
	 * listeners, and read back once open() returns.
	 */
	protected String username = "";
	protected String password = "";
	protected boolean isPasswordRequired = true;

	/**
	 * Private, so getUserInput is the only way to build and seed the dialog.
	 */
	private InputPromptDialog(Shell parentShell,
							  String dialogTitle,
							  Image dialogTitleImage,
							  String dialogMessage,
							  int dialogImageType,
							  String[] dialogButtonLabels,
							  int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType,
			dialogButtonLabels, defaultIndex);
	}

	/**
	 * Lays out a two-column grid of label and text rows, with an empty spacer row after each. The
	 * checkbox goes below the grid, in the dialog's area.
	 */
	protected Control createCustomArea(Composite parent) {
		Composite inputComposite = new Composite(parent, SWT.NONE);
		inputComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
			| GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 0;
		layout.verticalSpacing = 0;
		inputComposite.setLayout(layout);

		usernameLabel = new Label(inputComposite, SWT.NONE);
		usernameLabel
			.setText(Messages.getString("CFIntrospection.username")); //$NON-NLS-1$
		usernameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		usernameText = new Text(inputComposite, SWT.SINGLE | SWT.BORDER);
		usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Two empty labels fill a whole row of the two-column grid, leaving a blank row between
		// the username and password rows.
		Label dummyLabel = new Label(inputComposite, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		dummyLabel = new Label(inputComposite, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		passwordLabel = new Label(inputComposite, SWT.NONE);
		passwordLabel
			.setText(Messages.getString("CFIntrospection.password")); //$NON-NLS-1$
		passwordLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));

		passwordText = new Text(inputComposite, SWT.SINGLE | SWT.BORDER);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		dummyLabel = new Label(inputComposite, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		dummyLabel = new Label(inputComposite, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		// Added to parent rather than inputComposite, so it sits under the grid instead of taking
		// a grid cell.
		checkbox = new Button(parent, SWT.CHECK);
		checkbox.setText(Messages.getString("CFIntrospection.noPassword")); //$NON-NLS-1$
		checkbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		// Checked means "no password", so it shows the inverse of isPasswordRequired.
		checkbox.setSelection(!isPasswordRequired);

		enableInput();

		// A null seed leaves the field empty, while the matching field keeps its null value until
		// the user types.
		if (username != null)
			usernameText.setText(username);

		if (password != null)
			passwordText.setText(password);

		if (doMask)
			passwordText.setEchoChar('*');

		usernameText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {

			}

			// Only the username is copied here; OK does not depend on the username, so it is not
			// rechecked.
			public void keyReleased(KeyEvent e) {
				username = usernameText.getText();
			}
		});

		passwordText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				password = passwordText.getText();
				checkOkButton();
			}
		});

		checkbox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				isPasswordRequired = !isPasswordRequired;
				enableInput();
				checkOkButton();
			}
		});

		return null;
	}

	/**
	 * When no password is required, the username field and its label are greyed out too, not just
	 * the password.
	 */
	private void enableInput() {
		if (isPasswordRequired) {
			usernameText.setEnabled(true);
			passwordText.setEnabled(true);
			usernameLabel.setEnabled(true);
			passwordLabel.setEnabled(true);
		} else {
			usernameText.setEnabled(false);
			passwordText.setEnabled(false);
			usernameLabel.setEnabled(false);
			passwordLabel.setEnabled(false);
		}
	}

	/**
	 * getButton returns the OK button only after the buttons exist, so this must run after
	 * create(). Example: required with password "" disables OK; ticking the checkbox enables it
	 * even though the password is still empty.
	 */
	private void checkOkButton() {
		Button okButton = this.getButton(IDialogConstants.OK_ID);
		// A null password counts as empty.
		if (isPasswordRequired && (password == null || password.equals("")))
			okButton.setEnabled(false);
		else
			okButton.setEnabled(true);
	}

	/**
	 * Convenience method to return input from the user
	 * 
	 * @param shell
	 * @param dialogTitle
	 * @param dialogMessage
	 * @return a size three array with the username as a String object, the
	 *         password as a String object and a boolean which represents whether
	 *         the password is required for this RDS; null if the dialog was
	 *         cancelled
	 */
	public static Object[] getUserInput(Shell shell, String dialogTitle, String dialogMessage,
										String username, String password, boolean isPasswordRequired, boolean doMaskInput) {
		// OK is button index 0 and the default button, and Cancel is index 1.
		InputPromptDialog dialog = new InputPromptDialog(shell, dialogTitle, null, dialogMessage,
			MessageDialog.QUESTION,
			new String[] { IDialogConstants.OK_LABEL,
										 IDialogConstants.CANCEL_LABEL },
			0);

		// Set before create(), because createCustomArea copies these values into the widgets when
		// it runs.
		dialog.username = username;
		dialog.password = password;
		dialog.isPasswordRequired = isPasswordRequired;
		dialog.doMask = doMaskInput;

		// create() builds the widgets without showing them, so selection, focus and the initial OK
		// state can be set before open() blocks.
		dialog.create();
		dialog.usernameText.selectAll();
		dialog.usernameText.setFocus();
		dialog.checkOkButton();

		// MessageDialog returns the index of the pressed button; OK at index 0 equals Window.OK,
		// and any other result, including closing the window, yields null.
		int result = dialog.open();

		if (result == Window.OK) {
			// The boolean is autoboxed, so callers read it as a Boolean.
			return new Object[] { dialog.username,
													 dialog.password,
													 dialog.isPasswordRequired };
		} else {
			return null;
		}
	}
}
