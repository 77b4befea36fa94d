/*
 * Collects the details for a self-signed certificate (name, organization, country, key type,
 * password and a .p12 output path) and writes the certificate when OK is pressed. okPressed runs
 * validate, then createCert, and calls the superclass only when both succeed, so the dialog stays
 * open on any error. createCert resolves a relative output path against the workspace root, asks
 * before overwriting, and fills an ICertificateCreator obtained from the project's SDK. Listeners
 * mirror the password and output path into fields, and a nested CountryDialog reads a bundled
 * country list and writes the chosen two-letter code back into the country field.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.ExpandingStringButtonDialogField;
import com.adobe.flexbuilder.editors.derived.ui.ExpandingStringDialogField;
import com.adobe.flexbuilder.editors.derived.ui.IDialogFieldListener;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.export.ICertificateCreator;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.osgi.framework.Bundle;

public class CreateCertificateDialog extends StatusDialog
{
	/**
	 * Index into types that is selected when the dialog opens.
	 */
	private static final int DEFAULT_TYPE_INDEX = 0;
	private static final String COUNTRY_CODES_PATH = "resources/countrycodes.txt"; ////$NON-NLS-1$
	// certificate error exception text when is invalid format
	private static final String KEY_STORE_ERROR = "key store error";

	private static final String[] EXTENSIONS_FILTER = new String[]{"*.p12"}; ////$NON-NLS-1$
	/**
	 * Localized labels for the key type combo; the selected label text itself is later passed to
	 * the creator as the key type.
	 */
	private String[] types =
	{
		Messages.getString("CreateCertificateDialog.rsa1024"), //$NON-NLS-1$
		Messages.getString("CreateCertificateDialog.rsa2048") //$NON-NLS-1$
	};
	
	private ExpandingStringDialogField nameField;
	private ExpandingStringDialogField orgUnitField;
	private ExpandingStringDialogField orgNameField;
	private Text countryField;
	private Text passwordText;
	private Text passwordConfirmText;
	private Combo typeCombo;
	
	private IActionScriptProject project;
	
	/**
	 * Mirror of the output path field, updated by the field's listener and by browse; null until
	 * either runs.
	 */
	private String saveAsPath;
	private ExpandingStringButtonDialogField saveAsField;
	/**
	 * Mirror of passwordText, kept by its modify listener; stays null if the user never types a
	 * password.
	 */
	private String password;
	
	/**
	 * The project supplies the SDK used to create the certificate and the workspace used to
	 * resolve relative output paths.
	 */
	protected CreateCertificateDialog(Shell parentShell, IActionScriptProject project)
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.project = project;
	}
	
 
	
	protected Control createDialogArea(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.CreateCertificateDialog"); //$NON-NLS-1$
		
		// The title is set only while the shell exists and is not disposed.
		if(getShell() != null && !getShell().isDisposed())
		{
			getShell().setText(Messages.getString("CreateCertificateDialog.createSelfSign")); //$NON-NLS-1$
		}
		
		
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		
		// Multi-platform projects get a warning row above the fields.
		if (project instanceof IMultiPlatformActionScriptProject) {
			createWarningMessage(parentComposite);
		}
		
		Composite mainComposite = new Composite(parentComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		mainComposite.setLayout(gridLayout);
	
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 450;
		mainComposite.setLayoutData(gridData);
		
		Composite fieldsComposite = new Composite(mainComposite, SWT.NONE);
		GridLayout gridLayout2 = new GridLayout(2, false);
		fieldsComposite.setLayout(gridLayout2);
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		fieldsComposite.setLayoutData(gridData2);
		
		
		nameField = new ExpandingStringDialogField();
		nameField.setLabelText(Messages.getString("CreateCertificateDialog.name")); //$NON-NLS-1$
		// Each field spans the two columns of fieldsComposite: label, then text.
		nameField.doFillIntoGrid(fieldsComposite, 2);
		
		orgUnitField = new ExpandingStringDialogField();
		orgUnitField.setLabelText(Messages.getString("CreateCertificateDialog.orgUnit")); //$NON-NLS-1$
		orgUnitField.doFillIntoGrid(fieldsComposite, 2);
	
		orgNameField = new ExpandingStringDialogField();
		orgNameField.setLabelText(Messages.getString("CreateCertificateDialog.orgName")); //$NON-NLS-1$
		orgNameField.doFillIntoGrid(fieldsComposite, 2);
		
		Label label = new Label(fieldsComposite, SWT.NONE);
		label.setText(Messages.getString("CreateCertificateDialog.country")); //$NON-NLS-1$
		label.setLayoutData(new GridData());
		
		Composite countryComposite = new Composite(fieldsComposite, SWT.NONE);
		gridLayout2 = new GridLayout(2, false);
		countryComposite.setLayout(gridLayout2);
		countryComposite.setLayoutData(new GridData());
		
		
		countryField = new Text(countryComposite, SWT.BORDER | SWT.SINGLE);
		gridData = new GridData();
		gridData.widthHint = 30;
		countryField.setLayoutData(gridData);
		// Limited to two characters, matching the codes CountryDialog writes back.
		countryField.setTextLimit(2);
		
		Button pickCountryButton = new Button(countryComposite, SWT.NONE);
		pickCountryButton.setText(Messages.getString("CreateCertificateDialog.choose")); //$NON-NLS-1$
		pickCountryButton.addSelectionListener(new SelectionAdapter() {

			
			public void widgetSelected(SelectionEvent e) 
			{
				// CountryDialog writes its choice straight into countryField; nothing is returned
				// here.
				CountryDialog dialog = new CountryDialog();
				dialog.open();
			}
			
		});
		
		label = new Label(fieldsComposite, SWT.NONE);
		label.setText(Messages.getString("CreateCertificateDialog.type")); ////$NON-NLS-1$
		label.setLayoutData(new GridData());
		
		typeCombo = new Combo(fieldsComposite, SWT.READ_ONLY);
		gridData = new GridData();
		typeCombo.setLayoutData(gridData);
		typeCombo.setItems(types);
		typeCombo.select(DEFAULT_TYPE_INDEX);
		
		label = new Label(fieldsComposite, SWT.NONE);
		label.setText(Messages.getString("CreateCertificateDialog.password")); ////$NON-NLS-1$
		label.setLayoutData(new GridData());
		
		passwordText = new Text(fieldsComposite, SWT.BORDER | SWT.PASSWORD);
		gridData = new GridData();
		gridData.widthHint = 150;
		passwordText.setLayoutData(gridData);
		// Keeps password in step with the text, so getPassword returns the current entry.
		passwordText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				password = passwordText.getText();
			}
			
		});
		
		label = new Label(fieldsComposite, SWT.NONE);
		label.setText(Messages.getString("CreateCertificateDialog.confirm")); ////$NON-NLS-1$
		label.setLayoutData(new GridData());
		
		passwordConfirmText = new Text(fieldsComposite, SWT.BORDER | SWT.PASSWORD);
		gridData = new GridData();
		gridData.widthHint = 150;
		passwordConfirmText.setLayoutData(gridData);
		
		label = new Label(fieldsComposite, SWT.NONE);
		label.setText(Messages.getString("CreateCertificateDialog.required")); //$NON-NLS-1$
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		label.setLayoutData(gridData);
		
		label = new Label(fieldsComposite, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		label.setLayoutData(new GridData());

		Composite saveComposite = new Composite(mainComposite, SWT.NONE);
		GridLayout gridLayout3 = new GridLayout(3, false);
		saveComposite.setLayout(gridLayout3);
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		saveComposite.setLayoutData(gridData3);
		
		saveAsField = new ExpandingStringButtonDialogField(new IStringButtonAdapter()
		{
			public void changeControlPressed(DialogField field)
			{
				browse();
			}
		});
		saveAsField.setLabelText(Messages.getString("CreateCertificateDialog.saveAs")); //$NON-NLS-1$
		saveAsField.setButtonLabel(Messages.getString("CreateCertificateDialog.briwse")); //$NON-NLS-1$
		saveAsField.doFillIntoGrid(saveComposite, 3);
		
		// Keeps saveAsPath in step with typed text, since getSaveAsPath reads saveAsPath rather
		// than the widget.
		saveAsField.setDialogFieldListener(new IDialogFieldListener()
		{
			public void dialogFieldChanged(DialogField field)
			{
				saveAsPath = saveAsField.getText();
			}
		});
		
		
		// Must run after countryField exists, since it fills that field.
		initValues();
		return parentComposite;
	
	}
	
	private void createWarningMessage(Composite parentComposite) {
		Composite warningComposite = new Composite(parentComposite, SWT.NONE);
		warningComposite.setLayout(new GridLayout(2, false));
		GridData layoutData;
		layoutData = new GridData (SWT.LEFT,
				SWT.CENTER,			
				false,
				false);
		warningComposite.setLayoutData(layoutData);
		Label warningImage = new Label(warningComposite, SWT.NONE);
		warningImage.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK));
		GridData gd = new GridData(SWT.LEFT,
				SWT.CENTER,			
				false,
				false);
		warningImage.setLayoutData(gd);

		Label warningLabel = new Label(warningComposite, SWT.NONE);
		warningLabel.setText(Messages.getString("CreateCertificateDialog.WarningMessage")); //$NON-NLS-1$
	}

	private void initValues()
	{
		// Preselects the default locale's country code, which the user can overwrite or replace
		// through the chooser.
		countryField.setText(Locale.getDefault().getCountry());
	}
	
	/**
	 * Modal list of countries read from the plugin bundle; on OK, the selected entry's code is
	 * copied into countryField.
	 */
	private class CountryDialog 
	{
		public void open() 
		{
			ListDialog countryDialog = new ListDialog(getShell());
			countryDialog.setTitle(Messages.getString("CreateCertificateDialog.countryCodeDialogTitle")); //$NON-NLS-1$
			countryDialog.setContentProvider(new IStructuredContentProvider() 
			{

				
				public Object[] getElements(Object inputElement) 
				{
					// The input is the array from readCountryList; any other input yields no
					// elements.
					return inputElement instanceof String[] ? (String[]) inputElement : null;
				}

				
				public void dispose() 
				{

				}

				
				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
				{

				}
				
			});
			countryDialog.setLabelProvider(new LabelProvider());
			String[] countryList = readCountryList();
			countryDialog.setInput(countryList);
			
			if(countryDialog.open() == Window.OK)
			{
				Object[] result = countryDialog.getResult();
				// Only the first selected entry is used.
				if(result != null && result.length > 0 && result[0] instanceof String)
				{
					countryField.setText(getCountryCode((String)result[0]));
				}
			}
		}
		
		private String[] readCountryList()
		{
			ArrayList<String> countryList = new ArrayList<String>();
			try
			{
				FlexBuilderProjectUI flexBuilderProjectUI = FlexBuilderProjectUI.getDefault();
				Bundle bundle = flexBuilderProjectUI.getBundle();
				
				// The list file is read from inside the plugin bundle and decoded as UTF-8.
				InputStream is = bundle.getEntry(COUNTRY_CODES_PATH).openStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
				String line = reader.readLine();
				// reading stops at the first empty line
				while(line != null)
				{
					if(line.length() > 0)
					{
						// Lines starting with // are skipped. Other lines must have the form
						// Name;CC, so France;FR becomes France (FR); lines that do not split into
						// exactly two parts are dropped.
						if(!line.startsWith("//")) //$NON-NLS-1$
						{
							String[] parts = line.split(";"); //$NON-NLS-1$
							if(parts.length == 2)
							{
								countryList.add(parts[0] + " (" + parts[1] + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
						}
						// The next line is read only in this branch; the else branch ends the
						// loop.
						line = reader.readLine();
					}
					else
					{
						line = null;
					}
				}
				reader.close();
			}
			catch(IOException e)
			{
				// A read failure is logged, and whatever was read so far is returned, possibly an
				// empty list.
				GlobalLog.log(e.getLocalizedMessage(), e);
			}
			return countryList.toArray(new String[countryList.size()]);
		}
	
		// entries look like "Name (CC)"
		private String getCountryCode(String countryLine)
		{
			int len = countryLine.length();
			// Takes the two characters before the closing parenthesis: for France (FR), length 11,
			// substring(8, 10) is FR.
			return countryLine.substring(len - 3, len - 1);
		}
	
		
	}
	
	/**
	 * Opens a save dialog filtered to .p12 and prefilled from the current path, then stores the
	 * chosen path with the extension added.
	 */
	private void browse()
	{
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		dialog.setFilterExtensions(EXTENSIONS_FILTER);
		if(saveAsPath != null)
		{
			IPath p = new Path(saveAsPath);
			// Prefilling needs both a directory and a file name. For example, certs/me.p12 gives
			// filter path certs and file name me.p12, while a single-segment path leaves the
			// dialog unfilled.
			if(p.segmentCount() > 1)
			{
				String dir = p.removeLastSegments(1).toOSString();
				String file = p.segment(p.segmentCount() - 1);
				dialog.setFilterPath(dir);
				dialog.setFileName(file);
			}
		}
		String result = dialog.open();
		// Null means the user cancelled, so the path stays unchanged.
		if(result == null)
		{
			return;
		}
		saveAsPath = addMissingExtension(result);
		
		saveAsField.setText(saveAsPath);
		
	}
	/**
	 * Appends .p12 only when the last segment has no extension: cert becomes cert.p12, while
	 * cert.pfx is kept. Returns the path with OS separators.
	 */
	private String addMissingExtension(String path)
	{
		IPath p = new Path(path);
		if(p.getFileExtension() == null)
		{
			p = p.addFileExtension("p12"); //$NON-NLS-1$
		}
		return p.toOSString();
	}
	
	/**
	 * Checks run in order and only the first failure is shown: name, then output path syntax and
	 * emptiness, then password, then confirmation. A password of only spaces is rejected, but the
	 * match test compares untrimmed text.
	 */
	private boolean validate()
	{
		String errorMessage = null;
		if(getName() == null || getName().trim().length() == 0)
		{
			errorMessage = Messages.getString("CreateCertificateDialog.nameRequired"); //$NON-NLS-1$
		}
		else if(!isValidPath(saveAsField.getText()) || saveAsField.getText().trim().length() == 0)
		{
			errorMessage = Messages.getString("CreateCertificateDialog.invalidPath"); //$NON-NLS-1$
		}
		else if(passwordText.getText().trim().length() == 0)
		{
			errorMessage = Messages.getString("CreateCertificateDialog.passwordRequired"); //$NON-NLS-1$
		}
		else if(!passwordConfirmText.getText().equals(passwordText.getText()))
		{
			errorMessage = Messages.getString("CreateCertificateDialog.confirmMistmatch"); //$NON-NLS-1$
		}
		if(errorMessage != null)
		{
			displayError(errorMessage);
		}
		return errorMessage == null ? true : false;
	}
	
	private void displayError(String message)
	{
		MessageDialog.openError(getShell(), Messages.getString("CreateCertificateDialog.errorWindowTitle"), message); //$NON-NLS-1$
	}
	
	/**
	 * Checks only the syntax of the path, using Path.isValidPath on an empty Path instance; the
	 * file need not exist.
	 */
	private boolean isValidPath(String path)
	{
		IPath p = new Path(""); //$NON-NLS-1$
		if(!p.isValidPath(path))
		{
			return false;
		}
		return true;
	}
	
	
	public String getName()
	{
		return nameField.getText();
	}
	
	
	public String getOrgName()
	{
		return orgNameField.getText();
	}
	
	
	public String getOrgUnit()
	{
		return orgUnitField.getText();
	}
	
	
	public String getCountry()
	{
		return countryField.getText();
	}
	
	
	public String getPassword()
	{
		return password;
	}
	
	/**
	 * Returns the localized label shown in the combo.
	 */
	public String getType()
	{
		return typeCombo.getText();
	}
	/**
	 * Example: certs/me resolves to the workspace root location followed by certs/me.p12.
	 */
	public IPath getSaveAsPath()
	{
		return resolvePath(new Path(addMissingExtension(saveAsPath)));
	}

	
	/**
	 * Returning early leaves the dialog open so the user can correct the input.
	 */
	protected void okPressed()
	{
		if(!validate())
		{
			return;
		}
		if(!createCert())
		{
			return;
		}
		super.okPressed();
	}

	/**
	 * Relative paths are taken from the workspace root location, not from the project folder.
	 */
	private IPath resolvePath(IPath path)
	{
		if(!path.isAbsolute())
		{
			return project.getProject().getWorkspace().getRoot().getLocation().append(path);
		}
		else
		{
			return path;
		}
	}
	 
	/**
	 * Returns false, keeping the dialog open, when the user declines to overwrite, no creator can
	 * be obtained, or creation throws.
	 */
	private boolean createCert()
	{
		IPath path = getSaveAsPath();
		if(path.toFile().exists())
		{
			// Declining the overwrite prompt returns false without showing a message.
			if(!MessageDialog.openConfirm(getShell(), Messages.getString("CreateCertificateDialog.fileExists"), Messages.getString("CreateCertificateDialog.fileExistsConfirm"))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				return false;
			}
		}
		ICertificateCreator creator;
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
		try
		{
			// The creator is the SDK's implementation that requires the AIR feature; a
			// CoreException is logged and shown.
			creator = flexSDK.createSDKDependentImplementation(ICertificateCreator.class, null, new FlexSDKFeature[]{FlexSDKFeature.AIR});
		}
		catch(CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			displayError(e.getLocalizedMessage());
			return false;
		}
		creator.setName(getName());
		creator.setOrganizationName(getOrgName());
		creator.setOrganizationalUnit(getOrgUnit());
		creator.setCountry(getCountry());
		creator.setPassword(getPassword());
		creator.setKeyType(getType());
		creator.setOutput(path.toFile());
	
		if (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
		{
			// validity is only set for SDK 4.5.0 and later
			creator.setValidity("25"); //$NON-NLS-1$
		}
		
		try
		{
			creator.create();
		}
		catch(IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			// Only the key store error text gets a message dialog; other IO failures are only
			// logged.
			if(KEY_STORE_ERROR.equals(e.getLocalizedMessage()))
			{
				displayError(Messages.getString("CreateCertificateDialog.keyStoreError")); //$NON-NLS-1$
			}
			return false;
		}
		return true;
	}
	
	
	
}
