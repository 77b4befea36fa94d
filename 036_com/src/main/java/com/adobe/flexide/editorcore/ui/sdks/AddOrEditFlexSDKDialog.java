/*
 * Provides a resizable dialog for adding or editing one SDK entry by name and install directory.
 * It writes into an SDK working copy and checks names against a preferences working copy. Each
 * edit to either field runs that field's validator. The result goes into a two-slot status array,
 * and updateStatusLine turns the worst status into the message line and the OK button's state. The
 * location validator also pushes the typed path into the SDK working copy and may fill in a
 * generated name. Pressing OK copies both fields into the SDK and commits it.
 */
package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.IDialogFieldListener;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.editors.derived.ui.StringDialogField;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferencesWorkingCopy;
import com.adobe.flexbuilder.project.sdks.IFlexSDKWorkingCopy;
import com.adobe.flexide.editorcore.EditorCore;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The AddOrEditFlexSDKDialog lets a user enter the pertinent information necessary for add or edit a new
 * Flex SDK to the Flex SDK registry.
 */
public class AddOrEditFlexSDKDialog extends StatusDialog
{
	/**
	 * Registry used to check for name clashes and to generate a unique name; it is not changed
	 * here.
	 */
	private IFlexSDKPreferencesWorkingCopy m_flexSDKPreferencesWorkingCopy;
	/**
	 * SDK being added or edited; validateSDKLocation sets its location on every location check,
	 * but the name is only set in okPressed.
	 */
	private IFlexSDKWorkingCopy m_flexSDK;
		
	private StringDialogField m_sdkName;
	private StringButtonDialogField m_sdkLocation;

	/**
	 * Slot indices into m_statusList, one per field, so each field's latest status survives edits
	 * to the other.
	 */
	private static final int LOCATION_STATUS = 0;
	private static final int NAME_STATUS = 1;
	
	private IStatus[] m_statusList;

	/**
	 * Constructor
	 * 
	 * @param flexSDKPreferencesWorkingCopy
	 *          The underlying Flex SDK registry that this dialog will write to.
	 */
	public AddOrEditFlexSDKDialog( IFlexSDKPreferencesWorkingCopy flexSDKPreferencesWorkingCopy, Shell shell, IFlexSDKWorkingCopy flexSDK )
	{
		super(shell);
		setShellStyle( getShellStyle() | SWT.RESIZE );

		m_flexSDKPreferencesWorkingCopy = flexSDKPreferencesWorkingCopy;

		// Both slots start as OK, so updateStatusLine never sees a null entry before the first
		// validation.
		m_statusList = new IStatus[2];
		for( int i=0; i < m_statusList.length; i++ )
		{
			m_statusList[i] = Status.OK_STATUS;
		}

		m_flexSDK = flexSDK;
	}

	protected void createDialogFields()
	{
		// Create dialog fields
		m_sdkName = new StringDialogField();
		m_sdkName.setLabelText( Messages.getString("AddOrEditFlexSDKDialog.flexSDKName") ); //$NON-NLS-1$

		// The button beside the location text opens a directory chooser instead of acting on the
		// field directly.
		m_sdkLocation = new StringButtonDialogField( new IStringButtonAdapter()
		{
			public void changeControlPressed( DialogField field )
			{
				browseForInstallDir();
			}
		});
		m_sdkLocation.setLabelText( Messages.getString("AddOrEditFlexSDKDialog.flexSDKDirectory") ); //$NON-NLS-1$
		m_sdkLocation.setButtonLabel( Messages.getString("AddOrEditFlexSDKDialog.browse") ); //$NON-NLS-1$
	}

	protected void createFieldListeners()
	{
		m_sdkName.setDialogFieldListener( new IDialogFieldListener()
		{
			public void dialogFieldChanged( DialogField field )
			{
				// Revalidate only the edited field, then recompute the combined status from both
				// slots.
				setSDKNameStatus(validateSDKName());
				updateStatusLine();
			}
		});

		m_sdkLocation.setDialogFieldListener( new IDialogFieldListener()
		{
			public void dialogFieldChanged( DialogField field )
			{
				// Revalidating the location can also set the name text when the name is blank.
				setSDKLocationStatus(validateSDKLocation());
				updateStatusLine();
			}
		});
	}

	protected String getSDKName()
	{
		return m_sdkName.getText();
	}
	
	protected IPath getSDKLocation()
	{
		// The raw text becomes a Path with no check; okPressed relies on validation having kept OK
		// disabled for bad input.
		return new Path( m_sdkLocation.getText() );
	}

	/*
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea( Composite ancestor )
	{
		// The field objects must exist before their controls are placed in the grid below.
		createDialogFields();

		Composite parent = (Composite)super.createDialogArea(ancestor);

		// Create UI		
		GridLayout layout = (GridLayout)parent.getLayout();
		// The three columns hold each field's label, its text, and the location's browse button;
		// each field spans all three.
		layout.numColumns = 3;

		m_sdkLocation.doFillIntoGrid(parent,3);
		m_sdkName.doFillIntoGrid(parent,3);
		
		Text locationControl = m_sdkLocation.getTextControl(parent);
		GridData gd = (GridData)locationControl.getLayoutData();
		gd.grabExcessHorizontalSpace = true;
		// This gives the location text a starting width of about 50 characters while still letting
		// it grow with the dialog.
		gd.widthHint = convertWidthInCharsToPixels(50);

		initializeFields();
		// Listeners are attached only after the initial values have been set and validated.
		createFieldListeners();
		
		applyDialogFont(parent);

		return parent;
	}

	private void initializeFields()
	{
		m_sdkName.setText(m_flexSDK.getName());
		
		m_sdkLocation.setText(m_flexSDK.getLocation().toOSString());

		// Calculate initial status
		setSDKNameStatus(validateSDKName());
		// The name is validated before the location here, so the location check may fill in a
		// generated name after the name slot has already been computed.
		setSDKLocationStatus(validateSDKLocation());

		updateStatusLine();
	}

	private IStatus createStatusMessage(int severity, String message)
	{
		// The plugin's bundle name is the status source, with code 0 and no exception.
		return new Status(severity, EditorCore.getDefault().getBundle().getSymbolicName(), 0, message, null);
	}

	private IStatus validateSDKLocation()
	{		
		String locationName = m_sdkLocation.getText();
		
		IStatus result = Status.OK_STATUS;
		// An empty location is treated as not yet entered, with an INFO prompt rather than an
		// error.
		if( locationName.length() == 0 )
		{
			result =
					createStatusMessage(IStatus.INFO, Messages.getString("AddOrEditFlexSDKDialog.enterLocationOfSDK")); //$NON-NLS-1$
			
		}
		else
		{
			// The SDK's own validate decides whether the directory is usable, so the working
			// copy's location changes even if the dialog is later cancelled.
			m_flexSDK.setLocation(new Path(locationName));
			result = m_flexSDK.validate();
		}
		
		if(result.isOK())
		{
			String name = m_sdkName.getText();
			// Only a blank name is replaced with a generated one once the location is valid; a
			// name the user typed is kept.
			if(name == null || name.trim().length() == 0)
			{
				m_sdkName.setText(m_flexSDKPreferencesWorkingCopy.generateUniqueName(m_flexSDK));
			}
		}
		
		return result;
	}

	private IStatus validateSDKName()
	{
		String name = m_sdkName.getText();

		// A blank or whitespace-only name gives INFO, which still disables OK because any severity
		// above OK does.
		if( name == null || name.trim().length() == 0 )
		{
			return createStatusMessage( IStatus.INFO,
				Messages.getString("AddOrEditFlexSDKDialog.enterNameForSDK") ); //$NON-NLS-1$
		}
		else if(m_flexSDKPreferencesWorkingCopy.getItem(name) != null &&
			(m_flexSDK == null || !name.equals(m_flexSDK.getName())))
		{
			// A name is taken if the registry has it and it isn't this SDK's current name, so
			// editing an SDK without renaming it passes.
			return createStatusMessage( IStatus.ERROR,
				Messages.getString("AddOrEditFlexSDKDialog.nameIsAlreadyUsed") ); //$NON-NLS-1$
		}
		
		return Status.OK_STATUS;
	}

	protected void updateStatusLine()
	{
		// The first ERROR wins at once; otherwise the highest severity is shown. For example,
		// location INFO (1) and name OK (0) show the INFO message.
		IStatus max = null;

		for( int i=0; i < m_statusList.length; i++ )
		{
			IStatus curr = m_statusList[i];

			if( curr.matches( IStatus.ERROR ) )
			{
				updateStatus( curr );
				return;
			}
			else if( max == null || curr.getSeverity() > max.getSeverity() )
			{
				max = curr;
			}
		}
		
		updateStatus( max );
	}

	private void browseForInstallDir()
	{
		DirectoryDialog dialog = new DirectoryDialog( getShell() );
		dialog.setFilterPath( m_sdkLocation.getText() );
		dialog.setMessage( Messages.getString("AddOrEditFlexSDKDialog.selectRootDirOfSDK") ); //$NON-NLS-1$
		// A null result means the chooser was cancelled, and the field is left unchanged.
		String newPath = dialog.open();
		if( newPath != null )
		{
			m_sdkLocation.setText( newPath );
		}
	}

	protected void okPressed()
	{
		// The dialog fields are copied into the SDK only here, and commit then applies the working
		// copy.
		m_flexSDK.setName(getSDKName());
		m_flexSDK.setLocation(getSDKLocation());
		m_flexSDK.commit();

		super.okPressed();
	}

	protected File getAbsoluteFileOrEmpty( String path )
	{
		// Null or empty input gives File(""); any other input is resolved against the current
		// directory.
		if( path == null || path.length() == 0 )
		{
			return new File( "" ); //$NON-NLS-1$
		}
		
		return( new File(path).getAbsoluteFile() );
	}

	private void setSDKNameStatus( IStatus status )
	{
		m_statusList[NAME_STATUS] = status;
	}
	
	private void setSDKLocationStatus( IStatus status )
	{
		m_statusList[LOCATION_STATUS] = status;
	}

	/*
	 * @see StatusDialog#updateButtonsEnableState(IStatus)
	 */
	protected void updateButtonsEnableState( IStatus status )
	{
		Button ok = getButton( IDialogConstants.OK_ID );

		// The button bar doesn't exist yet while the dialog area is being built, so early status
		// updates must skip the button.
		if( ok != null && !ok.isDisposed() )
		{
			// OK is enabled only at exactly OK severity, so INFO prompts and warnings also block
			// it.
			ok.setEnabled( status.getSeverity() == IStatus.OK );
		}
	}

	/*
	 * @see Dialog#setButtonLayoutData(Button)
	 */
	protected void setButtonLayoutData( Button button )
	{
		super.setButtonLayoutData( button );
	}

	protected String getDialogSettingsSectionName()
	{
		return "ADD_SDK_DIALOG_SECTION"; //$NON-NLS-1$
	}

	/*
	 * @see Dialog#getDialogBoundsSettings()
	 */
	protected IDialogSettings getDialogBoundsSettings()
	{
		IDialogSettings settings = EditorCore.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection( getDialogSettingsSectionName() );

		// The section is created the first time it is needed, so the dialog's bounds are stored
		// under this name from then on.
		if( section == null )
		{
			section = settings.addNewSection( getDialogSettingsSectionName() );
		}

		return section;
	}
	
	public void create()
	{
		super.create();
		// This runs again once the buttons exist, so OK starts in the state that matches the
		// initial validation.
		updateStatusLine();
	}
}
