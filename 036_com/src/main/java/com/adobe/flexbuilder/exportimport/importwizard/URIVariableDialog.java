/*
 * Shows a single variable name as a label and lets the user edit its URI value in a text field,
 * with OK enabled only while the value parses as a java.net.URL. The caller must call
 * setVariableName and setVariableValue before open, because createWidgets passes both strings
 * straight to the widgets. Each edit trims the text, stores it in variableValue and re-runs
 * validateURI to toggle the OK button. After the dialog closes, getVariableValue returns the last
 * stored value.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

public class URIVariableDialog extends TitleAreaDialog
{
	/**
	 * Set once in the constructor and shown as the title-area message when the dialog area is
	 * built.
	 */
	private final String standardMessage;

	private Label variableNameLabel;

	private Text variableNameField;

	private Button okButton;
	private String variableName;
	private String variableValue;

	public URIVariableDialog( Shell parentShell )
	{
		super( parentShell );
		// Adds SWT.RESIZE to the default style so the user can widen the dialog to read long URIs.
		setShellStyle( getShellStyle() | SWT.RESIZE );

		standardMessage = IDEWorkbenchMessages.PathVariableDialog_message_newVariable;
	}

	/*
	 * (non-Javadoc) Method declared in Dialog.
	 */
	protected Control createDialogArea( Composite parent )
	{
		Composite dialogAreaComposite = (Composite)super.createDialogArea( parent );

		// Must run before createWidgets, because the convert*DLUsToPixels calls there work from
		// the font metrics recorded here.
		initializeDialogUnits( dialogAreaComposite );

		Composite contents = createComposite( dialogAreaComposite );

		createWidgets( contents );
		Dialog.applyDialogFont( dialogAreaComposite );

		// Returns the inner FormLayout composite rather than the grid dialog-area composite that
		// holds it.
		return contents;
	}

	private Composite createComposite( Composite dialogAreaComposite )
	{
		Composite contents = new Composite( dialogAreaComposite, SWT.NONE );
		FormLayout layout = new FormLayout(  );
		contents.setLayout( layout );
		contents.setLayoutData( new GridData( GridData.FILL_BOTH ) );

		// set the dialog title and the initial message
		setTitle( IDEWorkbenchMessages.PathVariableDialog_dialogTitle_existingVariable );
		setMessage( standardMessage );

		return contents;
	}

	private void createWidgets( Composite contents )
	{
		variableNameLabel = new Label( contents, SWT.LEFT );
		// Requires setVariableName to have been called; SWT rejects a null label text.
		variableNameLabel.setText( variableName );
		FormData data = new FormData(  );
		data.top = new FormAttachment( 0, convertVerticalDLUsToPixels( 7 ) );
		data.left = new FormAttachment( 0, convertHorizontalDLUsToPixels( 7 ) );
		variableNameLabel.setLayoutData( data );

		variableNameField = new Text( contents, SWT.SINGLE | SWT.BORDER );
		variableNameField.setText( variableValue );
		variableNameField.addModifyListener( new ModifyListener(  )
		{
			public void modifyText( ModifyEvent event )
			{
				variableValue = variableNameField.getText(  ).trim(  );
				okButton.setEnabled( validateURI(  ) );
			}
		} );
		data = new FormData(  );
		data.left = new FormAttachment( variableNameLabel, convertHorizontalDLUsToPixels( 5 ) );
		// Places the field to the right of the label and centres it vertically on the label.
		data.top = new FormAttachment( variableNameLabel, convertVerticalDLUsToPixels( 5 ), SWT.CENTER );
		data.right = new FormAttachment( 100, -convertHorizontalDLUsToPixels( 7 ) );
		variableNameField.setLayoutData( data );

	}

	/**
	 * Creates the buttons for the button bar
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createButtonsForButtonBar( Composite parent )
	{
		okButton = createButton( parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true );
		// Sets the starting enablement from the value that was preset before the dialog opened.
		okButton.setEnabled( validateURI(  ) );
		createButton( parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false );
	}

	private boolean validateURI(  )
	{
		try
		{
		    @SuppressWarnings("unused")
			URL url = new URL( variableValue );
			return true;
		}
		catch ( MalformedURLException e )
		{
		}
		return false;
	}

	public String getVariableName(  )
	{
		return variableName;
	}

	public void setVariableName( String variableName )
	{
		this.variableName = variableName;
	}

	public String getVariableValue(  )
	{
		return variableValue;
	}


	public void setVariableValue( String value )
	{
		if ( value == null )
		{
			variableValue = "http://";
		}
		else
		{
			variableValue = value;
		}

	}
}
