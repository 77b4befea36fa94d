/*
 * A modal dialog that collects database connection details, lets the user test them to list tables
 * and pick a table and primary key (or pick the static option instead), and chooses where the
 * generated PHP file goes before a service is created. The constructor builds a PHPService and
 * registers the dialog as its host, so the service reports status through setMessage and
 * setPageComplete. createContents fills the fields from saved settings, computes a free default
 * file location and selects the database option. The Test button loads table names, and choosing a
 * table loads its columns and primary key. validatePage combines the shared flags and selections
 * to enable OK. okPressed asks for confirmation, pushes the fields into the model, creates the
 * service and saves the connection for next time.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.services.PHPService.Messages;
import com.adobe.flexbuilder.services.PHPService.PHPPlugin;
import com.adobe.flexbuilder.services.PHPService.PHPService;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.internal.SWTEventListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This Dialog displays the UI for Selecting the data source to generate the
 * php files for the service
 * 
 */
public class MySQLConfigurationDialog extends Dialog implements IServiceHost {

	private final static String EMPTY_STRING = "";
	/**
	 * Separators used when building a sample static file path; the choice depends on whether the
	 * current static location contains a forward slash.
	 */
	private final static String BACKWARD_SLASH = "\\";
	private final static String FORWARD_SLASH = "/";
	/**
	 * Section and key under which okPressed saves the connection string and from which
	 * setDefaultValues reads it back.
	 */
	private static final String DB_CONNECTIONS_SECTION = "PHP_DB_CONNECTIONS";
	private static final String DB_CONNECTION_KEY = "DB_CONNECTIONS";

	/**
	 * Connection info that the field listeners update on every edit and that every database
	 * manager call reads.
	 */
	MySQLConfigurationDialogModel fModel;

	private Text fPortControl;
	private Text fUsernameControl;
	private Text fPasswordControl;
	private Text fNameControl;
	private Text fHostUrlControl;
	private Button fTestButton;
	private Label fSelectTableLabel;
	private Combo fSelectTableCntrl;
	private Combo fSelectPkCntrl;
	private Label fSelectPkLabel;
	/**
	 * Filled inside BusyIndicator runnables: table names by the Test button, column names by the
	 * table combo. They are fields because an anonymous Runnable cannot assign the caller's
	 * locals.
	 */
	private String[] fTableNames;
	private String[] fColumnNames;
	private StyledText fHelpText;
	private Button fDbOptionButton;
	private Button fStaticOptionButton;
	private PHPService fNewService;
	/**
	 * Mirrors the location text. It is updated by the key and modify listeners, by browsing and by
	 * setDefaultLocation, returned by getPhpLocation and used as the browse start point.
	 */
	private String fLocation = "";
	private Button fDefaultLocationChkBox;
	private Text fLocationText;
    // Whether the location was edited by the user, for each option
    private boolean fStaticLocationModified = false;
	private boolean fDbLocationModified = false;
    
	private Button fBrowseButton;
	/**
	 * The icon shown next to the status message
	 */
	protected Label fIcon;

	/**
	 * The status message label
	 */
	protected Label fMessage;
	/**
	 * fInvoked becomes true after a Test run that did not throw; any later field edit sets
	 * fModifiedSinceLastInvoke, and validatePage keeps OK disabled until a new test follows the
	 * last edit.
	 */
	private boolean fInvoked = false;
	private boolean fModifiedSinceLastInvoke = false;
	/**
	 * Result of the last validatePage, read by updateOKButton; the Test button resets it to false.
	 */
	private boolean fComplete;
	/**
	 * True when the selected table has more than one primary key column; validatePage then refuses
	 * completion.
	 */
	private boolean fMultipleColumns = false;
	/**
	 * First column of the selected table whose name contains a space, or null; it blocks
	 * completion with an error message.
	 */
	private Column fInvalidColumn;
	private IDialogSettings fSettings;
	/**
	 * Location and service name remembered per option, so switching the radio buttons restores
	 * what each option last showed.
	 */
	private String fDbLocation;
	private String fDbServiceName;
	private String fStaticLocation;
	private String fStaticServiceName;

	/**
	 * The parent is the active workbench window's shell, so a workbench window must be active.
	 * When a service name is given and accepted, both location-modified flags are set; this keeps
	 * table selection from renaming the service and the static option from inventing a sample file
	 * name. If setServiceName throws, the flags stay false.
	 */
	public MySQLConfigurationDialog(String endpointUrl,
			HashMap<ProjectConfigParams, String> projectSettings,
			String serviceName) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

		fModel = new MySQLConfigurationDialogModel(endpointUrl);
		fNewService = new PHPService();
		fNewService.setHost(this);
		fNewService.setIsNew(true);
		fNewService.setProjectSettings(projectSettings);
		if (serviceName != null) {
			try {
				fNewService.setServiceName(serviceName);
                fDbLocationModified = true;
                fStaticLocationModified = true;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("MySQLConfigurationDialog.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createContents(Composite parent) {
		// super.createContents builds the dialog area and the button bar first, so every widget
		// and the OK button exist before the steps below fill them and touch the OK button.
		Composite composite = (Composite) super.createContents(parent);
		setDefaultValues();
		// Runs before setDefaultLocation, which reads the service folder.
		fNewService.initializeServiceFolderAndGatewayURL();
		setDefaultLocation();
		selectDefaultOption();
        // selectDefaultOption has already called selectGenerateFromDb(true), which copied the text
        // into fStaticLocation; both options restart here from the same computed default.
        fDbLocation = this.fLocationText.getText();
		fStaticLocation = this.fLocationText.getText();;
		updateOKButton();
		validatePage();
		fUsernameControl.setFocus();
		return composite;
	}

	/**
	 * Builds folder + service name without spaces or underscores + suffix + ".php", retrying with
	 * suffix 1, 2, … only while validation fails because the file exists. For example, service
	 * "My_Service" in folder "/srv/svc" gives "/srv/svc/MyService.php", then
	 * "/srv/svc/MyService1.php" if that exists. Any other failure reason ends the loop at once.
	 */
	private void setDefaultLocation() {
		String serviceName = fNewService.getServiceName();
		// Spaces are removed before the whitespace test, so a name made only of spaces becomes
		// empty, counts as whitespace, and the location falls back to the bare folder.
		serviceName = serviceName.replaceAll(" ", "");
		String folderText = fNewService.getFolder();

		String suffix = EMPTY_STRING;
		int i = 0;
		do {
			if (!StringUtils.isWhitespace(serviceName)) {
				fLocationText.setText(new Path(folderText).append(
						serviceName.replaceAll("_", EMPTY_STRING) + suffix //$NON-NLS-1$
								+ ".php").toOSString()); //$NON-NLS-1$
			} else {
				fLocationText.setText(new Path(folderText).toOSString());
			}
			// The service is given each candidate path and the folder before
			// validateNewServiceLocation checks that candidate.
			fNewService.setFileLocation(new Path(fLocationText.getText())
					.toString());
			fNewService.setFolderName(new Path(folderText).toString());

			// Prepares the numeric suffix for the next pass; the first attempt has no suffix.
			i++;
			suffix = Integer.toString(i);
		} while (!fNewService.validateNewServiceLocation(fLocationText.getText()) && fNewService.getValidationFailureReason() == PHPService.Reason.FILE_EXISTS);

		// setPageComplete only refreshes the OK button from fComplete, so the argument passed here
		// does not by itself decide the button state.
		if (StringUtils.isWhitespace(fLocationText.getText())
				|| StringUtils.isWhitespace(serviceName)) {
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
		// Keeps fLocation in step with the text that was finally chosen.
		fLocation = fLocationText.getText();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		// One outer column holds a two-column grid: labels on the left and controls on the right,
		// with the help text and radio row spanning both columns.
		dialogComposite.setLayout(new GridLayout(1, false));
		GridData dialogGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// -1 is SWT.DEFAULT, so only the width is fixed and the height comes from the computed
		// size.
		dialogGd.widthHint = 550;
		dialogGd.heightHint = -1;
		dialogComposite.setLayoutData(dialogGd);

		Composite composite = new Composite(dialogComposite, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData containerGd = new GridData(SWT.FILL, SWT.CENTER, true, true);
		containerGd.widthHint = 500;
		containerGd.heightHint = -1;
		composite.setLayoutData(containerGd);

		fHelpText = SWTUtil.getStyledText(composite);
		fHelpText.setText(Messages.getString("MySQLConfigurationDialog.HelpText")); //$NON-NLS-1$
		fHelpText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 2,
				1));

		Composite radioButtonComposite = new Composite(composite, SWT.NONE);
		radioButtonComposite.setLayout(new GridLayout(2, false));
		radioButtonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 2, 1));

		// Selection 1 button
		fDbOptionButton = new Button(radioButtonComposite, SWT.RADIO);
		fDbOptionButton.setText(Messages.getString("MySQLConfigurationDialog.Option1")); //$NON-NLS-1$
		// SWT sends selection events to both the radio button losing selection and the one gaining
		// it, so each listener acts only when its own button is now selected.
		fDbOptionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fDbOptionButton.getSelection()) {
					selectGenerateFromDb(true);
				}
			}
		});

		// Selection 2 button
		fStaticOptionButton = new Button(radioButtonComposite, SWT.RADIO);
		fStaticOptionButton.setText(Messages.getString("MySQLConfigurationDialog.Option2")); //$NON-NLS-1$
		fStaticOptionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (fStaticOptionButton.getSelection()) {
					selectGenerateFromDb(false);
				}
			}
		});

		SWTUtil.createSeperator(composite, 1, SWT.FILL, 2, 1);

		// UserName
		fUsernameControl = (Text) createLabelControlPair(
				composite,
				Messages.getString("MySQLConfigurationDialog.Label1"), ControlType.Text, new UsernameModifyListener());  //$NON-NLS-1$
		SWTUtil.createSeperator(composite, 1, SWT.FILL, 2, 1);

		// password
		this.fPasswordControl = (Text) createLabelControlPair(composite,
				Messages.getString("MySQLConfigurationDialog.Label2"), ControlType.Password,
				new PasswordModifyListener()); //$NON-NLS-1$
		SWTUtil.createSeperator(composite, 1, SWT.FILL, 2, 1);

		// Host
		this.fHostUrlControl = (Text) createLabelControlPair(composite,
				Messages.getString("MySQLConfigurationDialog.Label3"), ControlType.Text, new HostUrlModifyListener()); //$NON-NLS-1$
		SWTUtil.createSeperator(composite, 1, SWT.FILL, 2, 1);

		// Port
		this.fPortControl = (Text) createLabelControlPair(composite,
				Messages.getString("MySQLConfigurationDialog.Label4"), ControlType.Text, new PortModifyListener()); //$NON-NLS-1$
		SWTUtil.createSeperator(composite, 1, 6, 2, 1);

		// Name
		this.fNameControl = (Text) createLabelControlPair(composite,
				Messages.getString("MySQLConfigurationDialog.Label5"), ControlType.Text, new DBNameModifyListener()); //$NON-NLS-1$
		SWTUtil.createSeperator(composite, 1, SWT.FILL, 2, 1);

		// test button
		new Label(composite, SWT.NONE); // dummy
		// The empty label before this fills the left column so the Test button sits under the
		// input fields.
		this.fTestButton = new Button(composite, SWT.NONE);
		this.fTestButton.setText(Messages.getString("MySQLConfigurationDialog.Label6")); //$NON-NLS-1$

		GridData testButtonGd = new GridData(SWT.CENTER, SWT.CENTER, true,
				true, 1, 1);
		fTestButton.setLayoutData(testButtonGd);
		fTestButton.addSelectionListener(new TestButtonSelectionListener());

		// gd is shared by the two combo labels and gd2 by the two combos, giving both rows the
		// same 85-pixel label width.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		gd.widthHint = 85;
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);

		this.fSelectTableLabel = new Label(composite, SWT.NONE);
		this.fSelectTableLabel.setText(Messages.getString("MySQLConfigurationDialog.Label7")); //$NON-NLS-1$
		this.fSelectTableLabel.setLayoutData(gd);

		this.fSelectTableCntrl = new Combo(composite, SWT.READ_ONLY
				| SWT.BORDER);
		this.fSelectTableCntrl.setLayoutData(gd2);
		fSelectTableCntrl.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				//Nothing to do here
			}
			// Unless the user typed a database location, the service name is derived from the
			// table: an "S" prefix when the first character is not an ASCII letter, then the
			// cleansed table name, "Service" and a numeric suffix tried from none upward until
			// setServiceName accepts it. For example, table "orders" gives "ordersService"; if
			// that is refused, "ordersService1" is tried. The columns are then loaded and the
			// primary key combo is set up.
			public void widgetSelected(SelectionEvent e) {
				if (!fDbLocationModified) {
					boolean guessed = false;
					int i = 0;
					String suffix = "";
					String prefix = "";
					// The combo is read-only and this runs on a selection, so its text has a first
					// character.
					if (!CharUtils.isAsciiAlpha(fSelectTableCntrl.getText()
							.charAt(0))) {
						prefix = "S";
					}
					String tableName = ServiceWizard
							.cleanseServiceName(fSelectTableCntrl.getText());
					do {
						try {
							fNewService
									.setServiceName(prefix + tableName + "Service" + suffix);
							// Recomputes a free file location for each derived name, which also
							// updates fLocation.
							setDefaultLocation();
							guessed = true;
						} catch (Exception e1) {
						}
						i++;
						suffix = i + EMPTY_STRING;
					} while (!guessed);
				}
				try {
					// showWhile with a null display runs the query synchronously on the current
					// thread and shows a busy cursor on the current display.
					BusyIndicator.showWhile(null, new Runnable() {

						public void run() {
							fColumnNames = fNewService.getDBManager()
									.getColumnNames(
											fModel.getConnectionInfo(),
											fSelectTableCntrl.getText());
						}
					});
					if (fColumnNames != null && fColumnNames.length > 0) {
						fSelectPkCntrl.setItems(fColumnNames);
						// Look up the primary key column of the selected table
						Column c = fNewService
								.getDBManager()
								.getPKColumn(
										fModel.getConnectionInfo(),
										fSelectTableCntrl.getText());

						// Only allow a selection if only one primary key is present
						Table selectedTable = fNewService.getDBManager()
								.getTable(fModel.getConnectionInfo(),
										fSelectTableCntrl.getText());
						// Reset before each scan so that a column with a space in a previously
						// selected table does not carry over.
						fInvalidColumn = null;
						for (Column col : selectedTable.getColumns()) {
							if (col.getName().contains(" ")) {
								fInvalidColumn = col;
								break;
							}
						}
						// With a composite key, the combo is cleared and locked and the service's
						// primary key is set to null; validatePage then shows the unsupported
						// message.
						fMultipleColumns = selectedTable.getAllPK().size() > 1;
						if (fMultipleColumns) {
							fSelectPkCntrl.setEnabled(false);
							fSelectPkCntrl.deselectAll();
							fSelectPkCntrl.clearSelection();
							fNewService.setPrimaryKeyColumn(null);
						} else {
							// With a single key found, its column is selected and locked so the
							// user cannot change it.
							if (c != null) {
								int index = fSelectPkCntrl.indexOf(c.getName());
								fSelectPkCntrl.select(index);
								// Selected column is automatically the primary key
								fSelectPkCntrl.setEnabled(false);
								fSelectPkCntrl.setToolTipText(Messages.getString("MySQLConfigurationDialog.PrimaryKeyFound"));
							} else {
								/*
								 * No primary key found. The user has to select one.
								 */
								fSelectPkCntrl.setFocus();
								fSelectPkCntrl.setToolTipText(Messages.getString("MySQLConfigurationDialog.NoPrimaryKeyFound"));
								fSelectPkCntrl.setEnabled(true);
								fSelectPkCntrl.deselectAll();
								fSelectPkCntrl.clearSelection();
							}
						}
						// Programmatic select() does not raise selection events in SWT, so the
						// combo's listener is fired by hand to record the key and revalidate.
						fSelectPkCntrl.notifyListeners(SWT.Selection, new Event());
					} else {
						assert (false);
					}
					// The selected table is recorded on the service before the page is validated.
					fNewService.setSelectedTable(fNewService.getDBManager()
							.getTable(fModel.getConnectionInfo(),
									fSelectTableCntrl.getText()));
					validatePage();
				} catch (RuntimeException e1) {
					MessageDialog.openError(PHPPlugin.getShell(), Messages.getString("MySQLConfigurationDialog.Error"), //$NON-NLS-1$
							e1.getMessage());
				}
			}});
		
		this.fSelectPkLabel = new Label(composite, SWT.NONE);
		this.fSelectPkLabel.setText(Messages.getString("MySQLConfigurationDialog.Label8")); //$NON-NLS-1$
		this.fSelectPkLabel.setLayoutData(gd);

		this.fSelectPkCntrl = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		this.fSelectPkCntrl.setLayoutData(gd2);
		this.fSelectPkCntrl.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Only a non-empty choice sets the service's primary key; the page is revalidated
			// either way so the message tracks the combo.
			public void widgetSelected(SelectionEvent e) {
				if (fSelectPkCntrl.getText().length() > 0) {
					fNewService.setPrimaryKeyColumn(fNewService
							.getDBManager().getColumn(
									fModel.getConnectionInfo(),
									fSelectTableCntrl.getText(),
									fSelectPkCntrl.getText()));
				}
				validatePage();
			}
		});
		

		createDefaultLocationControls(composite);
		return composite;
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		GridData gdIndent = new GridData(SWT.FILL, SWT.FILL, true, false);
		gdIndent.horizontalIndent = 7;
		container.setLayoutData(gdIndent);
		this.fIcon = new Label(container, SWT.NONE);

		this.fMessage = new Label(container, SWT.WRAP);
		GridData messageGd = new GridData(SWT.FILL, SWT.FILL, true, true);
		fMessage.setLayoutData(messageGd);
		// The OK and Cancel buttons are created here, after the status row, so updateOKButton only
		// works once this has run.
		return super.createButtonBar(parent);
	}

	/**
	 * After selectGenerateFromDb(true) enables every database widget, the table and key combos are
	 * disabled again because no test has run yet.
	 */
	private void selectDefaultOption() {
		this.fDbOptionButton.setSelection(true);
		selectGenerateFromDb(true);
        this.fSelectTableCntrl.setEnabled(false);
        this.fSelectPkCntrl.setEnabled(false);
        defaultLocationChecked(true);
	}

	/**
	 * Enables or disables the database widgets, tells the service which mode is in use, and swaps
	 * location and service name. Going to the database option saves the static values and restores
	 * the database ones; going to the static option does the reverse.
	 */
	private void selectGenerateFromDb(boolean flag) {
		this.fUsernameControl.setEnabled(flag);
		this.fPasswordControl.setEnabled(flag);
		this.fHostUrlControl.setEnabled(flag);
		this.fPortControl.setEnabled(flag);
		this.fNameControl.setEnabled(flag);
		this.fTestButton.setEnabled(flag);
		this.fSelectTableCntrl.setEnabled(flag);
		this.fSelectPkCntrl.setEnabled(flag);
		this.fNewService.setGenerateFromDb(flag);
		// Reapplied after the blanket enabling above, so the location text and Browse button
		// follow the checkbox rather than the option.
		this.defaultLocationChecked(this.fDefaultLocationChkBox.getSelection());
        if (flag) {
        	
        	//Going to DB Option
    		this.fStaticLocation = this.fLocationText.getText();
    		this.fStaticServiceName = this.fNewService.getServiceName();
            // On the first switch the saved database values are empty, so the current text and
            // name are kept.
            if (!StringUtils.isEmpty(fDbLocation)) {
                this.fLocationText.setText(fDbLocation);
            }
            if (!StringUtils.isEmpty(fDbServiceName)) {
                try {
                    this.fNewService.setServiceName(fDbServiceName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }  
        else {
        	
        	//Going to Static option
        	this.fLocationText.setFocus();
        	this.fLocationText.setSelection(this.fLocationText.getText().length());
        	this.fDbLocation = this.fLocationText.getText();
        	this.fDbServiceName = this.fNewService.getServiceName();
        	// A sample path is generated only when the static location is empty or not a ".php"
        	// file and the user has not edited it. For example, "C:\svc" has no "/", so the
        	// separator is "\" and the candidates are "C:\svc\SamplePhp.php", then
        	// "C:\svc\SamplePhp1.php" while the file exists.
        	if ((StringUtils.isEmpty(fStaticLocation) || !fStaticLocation.toLowerCase().endsWith(".php")) && !fStaticLocationModified) {
        		String location = "";
        		int i = 0;
        		String suffix = "";
        		String separator = "";
    			if (fStaticLocation.contains(FORWARD_SLASH)) {
    				separator = FORWARD_SLASH;
    			} else {
    				separator = BACKWARD_SLASH;
    			}
    		
    			do {
    				
    				try {
	        			location = fStaticLocation + separator + "SamplePhp" + suffix + ".php";
	        			// Each pass also reruns setDefaultLocation, which rewrites the location
	        			// text from the service name; the text is overwritten with the chosen
	        			// static path below.
	        			setDefaultLocation();
    				} catch (Exception e) {
    				}
    				
    				i++;
        			suffix = i + EMPTY_STRING;
    			} while (!fNewService.validateNewServiceLocation(location) && fNewService.getValidationFailureReason() == PHPService.Reason.FILE_EXISTS);
        		// The first free sample path becomes the static location.
        		fStaticLocation = location;
        	}
        	// setText fires the modify listener, which may derive the service name from this
        	// location before the saved static name is restored below.
        	this.fLocationText.setText(fStaticLocation);
        	this.fNewService.setFileLocation(fStaticLocation);
        	if (!StringUtils.isEmpty(fStaticServiceName)) {
            try {
               	this.fNewService.setServiceName(fStaticServiceName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		}
	}

	/**
	 * Creates the default location controls.
	 * 
	 * @param composite
	 *            the composite
	 */
	private void createDefaultLocationControls(Composite composite) {
		// Default Location check box
		this.fDefaultLocationChkBox = new Button(composite, SWT.CHECK);
		this.fDefaultLocationChkBox.setText(Messages
				.getString("PHPConfigurationPage.default")); //$NON-NLS-1$
		// Starts checked, so defaultLocationChecked keeps the location text and Browse button
		// disabled until the user unchecks it.
		this.fDefaultLocationChkBox.setSelection(true);
		GridData defaultButtonGd = new GridData(SWT.LEFT, SWT.CENTER, true,
				true, 2, 1);
		defaultButtonGd.verticalIndent = 15;
		this.fDefaultLocationChkBox.setLayoutData(defaultButtonGd);
		this.fDefaultLocationChkBox.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				defaultLocationChecked(fDefaultLocationChkBox.getSelection());
			}
		});

		Composite locationComposite = new Composite(composite, SWT.NONE);
		// Three columns: label, location text and Browse button.
		locationComposite.setLayout(new GridLayout(3, false));
		GridData locationGd = new GridData(SWT.FILL, SWT.FILL, true, false);
		locationGd.widthHint = -1;
		locationGd.heightHint = -1;
		locationGd.horizontalSpan=2;
		locationComposite.setLayoutData(locationGd);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		gd.widthHint = 85;
		Label locationLabel = new Label(locationComposite, SWT.NONE);
		locationLabel.setText(Messages.getString("PHPConfigurationPage.phpLocation")); //$NON-NLS-1$
		locationLabel.setLayoutData(gd);

		// Location text
		fLocationText = new Text(locationComposite, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		fLocationText.setLayoutData(gridData);
		// Placeholder showing the service folder; createContents replaces it through
		// setDefaultLocation.
		fLocationText.setText(fNewService.getFolder());

		// keyPressed fires only for keyboard input, unlike the modify listener, which also fires
		// for setText from code. That is how edits by the user are told apart from computed
		// locations for the current option.
		fLocationText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				fLocation = fLocationText.getText();
                if (fDbOptionButton.getSelection()) {
                    fDbLocationModified = true;
                } else {
                    fStaticLocationModified = true;
                }
			}
		});

		// Registered after the initial setText, so that text does not trigger validatePage, whose
		// setMessage needs status labels created later in createButtonBar. On each change it syncs
		// fLocation, takes the service name from the location when the service returns a non-empty
		// one, and revalidates.
		fLocationText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				fLocation = fLocationText.getText();
				if (!StringUtils.isEmpty(fNewService.getServiceNameFromLocation())) {
					try {
						fNewService
								.setServiceName(fNewService.getServiceNameFromLocation());
					} catch (Exception e1) {
					}
				}
				validatePage();
			}
		});

		// Browse button. To show the directory dialog to choose the location
        // of the PHP file
		fBrowseButton = new Button(locationComposite, SWT.PUSH);
		fBrowseButton.setText(Messages.getString("ServiceWizard.browse")); //$NON-NLS-1$
		fBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseForPHPFolder();
			}
		});
		Label example = new Label(composite, SWT.LEFT);
		GridData labelData = new GridData(832);
		labelData.horizontalSpan = 3;
		example.setLayoutData(labelData);
		example.setText(Messages.getString("PHPConfigurationPage.fileNote")); //$NON-NLS-1$
	}

	/**
	 * Update the location page's state when the default rb is selected.
	 * 
	 * @param b
	 *            <code>true</code> if default is checked
	 */
	private void defaultLocationChecked(boolean b) {
		this.fLocationText.setEnabled(!b);
		this.fBrowseButton.setEnabled(!b);
		if (b) {
			this.fLocationText.setFocus();
			this.fLocationText.setSelection(this.fLocationText.getText().length());
		}
	}

	/**
	 * In the database option, checks run in order: composite key, no test run, details changed
	 * since the test, column with a space, then table and key selected. The first failure sets the
	 * message and stops completion. The static option skips all of these, and both options then
	 * need a valid location. The message is cleared only when everything passes, so a failing
	 * location check leaves the last message in place.
	 */
	private void validatePage() {
		fComplete = true;
		if (fComplete && fDbOptionButton.getSelection()) {
			if (fMultipleColumns) {
				fComplete = false;
				setMessage(
						Messages.getString("MySQLConfigurationDialog.MultiplePKNotSupported"),
						IMessageProvider.INFORMATION);
			}
			if (fComplete) {
				if (!fInvoked) {
					setMessage(Messages.getString("MySQLConfigurationDialog.EnterDetails",
									Messages.getString("MySQLConfigurationDialog.Label6")),
							IMessageProvider.INFORMATION);
					fComplete = false;
				} else {
					if (fModifiedSinceLastInvoke) {
						setMessage(Messages.getString("MySQLConfigurationDialog.DetailsModified",
										Messages.getString("MySQLConfigurationDialog.Label6")),
								IMessageProvider.INFORMATION);
						fComplete = false;
					}
				}
			}
			if (fComplete) {
				if (fInvalidColumn != null) {
					setMessage(
							Messages.getString("MySQLConfigurationDialog.ColumnHasSpace",
									fInvalidColumn.getName()),
							IMessageProvider.ERROR);
					fComplete = false;
				} else if (fSelectPkCntrl.getText().length() > 0 && fSelectTableCntrl.getText().length() > 0) {
					// Both a table and a key are chosen and no column has a space, so the database
					// checks pass.
					fComplete = true;
				} else {
					fComplete = false;
					if (fSelectTableCntrl.getText().length() == 0) {
						setMessage(
								Messages.getString("MySQLConfigurationDialog.SelectTable"),
								IMessageProvider.INFORMATION);
					} else {
						if (fSelectPkCntrl.getText().length() == 0) {
							setMessage(
									Messages.getString("MySQLConfigurationDialog.SelectPrimaryKey"),
									IMessageProvider.INFORMATION);
						}
					}
				}
			}
		}
		if (fComplete) {
			// The location is checked last, and only when the earlier checks passed.
			fComplete = fNewService.validateNewServiceLocation(fLocationText.getText());
		}
		// The OK button is refreshed before any message is cleared.
		updateOKButton();
		if (fComplete) {
			setMessage(null, IMessageProvider.NONE);
		}
	}

	public void browseForPHPFolder() {
		// The dialog starts at the nearest existing directory on the current location's path. For
		// example, "/a/b/Svc.php", where only /a exists, climbs past Svc.php and /a/b to /a. When
		// no ancestor exists, the raw string is used, and a blank location starts from the service
		// folder instead.
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setText(Messages.getString("PHPConfigurationPage.selectLocation")); //$NON-NLS-1$
		if (!StringUtils.isWhitespace(fLocation)) {
			File serviceLocationFile = null;
			// The current location is resolved through DCRADPathResolverUtility before its
			// ancestors are checked on disk.
			serviceLocationFile = (DCRADPathResolverUtility
					.resolvePath(this.fLocation)).toFile();
			while (serviceLocationFile != null
					&& (!serviceLocationFile.exists() || !serviceLocationFile
							.isDirectory())) {
				serviceLocationFile = serviceLocationFile.getParentFile();
			}
			String initialDir = (serviceLocationFile == null) ? fLocation
					: serviceLocationFile.getAbsolutePath();
			dialog.setFilterPath(initialDir);
		} else {
			String servicesPath = fNewService.getFolder();
			File serviceLocationFile = null;
			serviceLocationFile = new Path(servicesPath).toFile();
			while (serviceLocationFile != null
					&& (!serviceLocationFile.exists() || !serviceLocationFile
							.isDirectory())) {
				serviceLocationFile = serviceLocationFile.getParentFile();
			}
			String initialDir = (serviceLocationFile == null) ? servicesPath
					: serviceLocationFile.getAbsolutePath();
			dialog.setFilterPath(initialDir);
		}
		// open() returns null on cancel, which leaves the location unchanged.
		String result = dialog.open();
		if (result != null) {
			// Stored in OS form; setText fires the modify listener, which syncs fLocation and the
			// service name and revalidates.
			fLocationText.setText(new Path(result).toOSString());
			fLocation=fLocationText.getText();
		}
	}

	/**
	 * Retrieves default values from the plugin's dialog settings.
	 */
	private void setDefaultValues() {
		// The section is null when nothing has been saved yet, and a new one is created only in
		// okPressed.
		this.fSettings = PHPPlugin.getDefault().getDialogSettings().getSection(DB_CONNECTIONS_SECTION);
		DBConnectionInfo connInfo = null;
		if (fSettings != null) {
			String connection;
			 if ((connection = fSettings.get(DB_CONNECTION_KEY)) != null) {
				connInfo = DBConnectionInfo.fromSettingsString(connection);
				// The settings string is combined with the password held by PasswordManager, which
				// okPressed stores separately.
				connInfo.setDBPassword(PasswordManager.getInstance().getPassword());
			}
		}
		if (connInfo == null) {
			connInfo = new DBConnectionInfo(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, "mysql", EMPTY_STRING); //$NON-NLS-1$
		}
		// Each setText fires the field's modify listener, which copies the value into fModel;
		// fInvoked is still false, so nothing is reset.
		this.fNameControl.setText(connInfo.getDBName());
        this.fUsernameControl.setText(connInfo.getDBUsername());
        this.fHostUrlControl.setText(connInfo.getDBHost());
        this.fPortControl.setText(connInfo.getDBPort());
        this.fPasswordControl.setText(connInfo.getDBPassword());
	}

	/**
	 * Adds a label and then a control as one grid row. Text and Password controls get the listener
	 * cast to ModifyListener, while a Combo gets no listener.
	 */
	private Control createLabelControlPair(Composite composite,
			String labelName, ControlType controlType,
			SWTEventListener eventListener) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(labelName);
		Object control = null;
		switch (controlType) {
		case Text:
			control = new Text(composite, SWT.BORDER | SWT.SINGLE);
			((Text) control).addModifyListener((ModifyListener) eventListener);
			break;
		case Combo:
			control = new Combo(composite, SWT.NONE);
			break;
		case Password:
			control = new Text(composite, SWT.PASSWORD | SWT.BORDER
					| SWT.SINGLE);
			((Text) control).addModifyListener((ModifyListener) eventListener);
		}
		if (control != null) {
			GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true,
					1, 1);
			((Control) control).setLayoutData(layoutData);
		}
		return (Control) control;
	}

	private void updateOKButton() {
		// getButton returns null until createButtonBar has made the OK button, so this must not
		// run earlier.
		super.getButton(IDialogConstants.OK_ID).setEnabled(fComplete);
	}

	/**
	 * Copies every field into the connection info, hands it to the service, sets the generated
	 * file location and derives the service name from it. Test and OK both call this before using
	 * the service.
	 */
	private void updateModel() {
		this.fModel.getConnectionInfo().setDBName(this.fNameControl.getText());
		this.fModel.getConnectionInfo().setDBUsername(this.fUsernameControl.getText());
		this.fModel.getConnectionInfo().setDBPassword(this.fPasswordControl.getText());
		this.fModel.getConnectionInfo().setDBHost(this.fHostUrlControl.getText());
		this.fModel.getConnectionInfo().setDBPort(this.fPortControl.getText());
		this.fNewService.setConnectionInfo(this.fModel.getConnectionInfo());

		this.fNewService
				.setGeneratedFileLocation(this.fLocationText.getText());
		try {
			if (!StringUtils.isEmpty(fNewService.getServiceNameFromLocation())) {
				fNewService
						.setServiceName(fNewService.getServiceNameFromLocation());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//implementation of IServiceHost
	public void setMessage(String message, int type) {
		// The icon follows the message type; a null message clears both the icon and the text, and
		// NONE or an unknown type shows no icon.
		Image image = null;
		// Only show an icon when there is a message
		if (message != null) {
			switch (type) {
			case IMessageProvider.ERROR:
				image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
				break;
			case IMessageProvider.WARNING:
				image = JFaceResources
						.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
				break;
			case IMessageProvider.INFORMATION:
				image = JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
				break;
			default:
				break;
			}
		}
		this.fIcon.setImage(image);
		this.fMessage.setText((message == null) ? EMPTY_STRING : message);
		// Lays out the status row again so the wrapping label resizes to the new text.
		this.fMessage.getParent().layout(true);
	}

	@Override
	protected void okPressed() {
		// The confirmation shows the file name and its folder; for example, "C:\svc\Orders.php"
		// gives "Orders.php" and "C:\svc". Cancelling keeps the dialog open.
		Path path = new Path(this.fLocationText.getText());
		
		if (MessageDialog.openConfirm(getShell(), Messages.getString("MySQLConfigurationDialog.SecurityWarningTitle"), //$NON-NLS-1$
				Messages.getString("MySQLConfigurationDialog.SecurityWarningText", path.lastSegment(), path.uptoSegment(path.segmentCount()-1).toOSString()))) { //$NON-NLS-1$
			// The model must be updated before the service is created, since the service uses its
			// connection info and file location.
			updateModel();
			fNewService.createFlexService();
			// The password goes to PasswordManager and the connection goes to the settings string,
			// the same pair that setDefaultValues reads back.
			PasswordManager.getInstance().setPassword(this.fPasswordControl.getText());
			if (this.fSettings == null) {
				this.fSettings = PHPPlugin.getDefault().getDialogSettings().addNewSection(DB_CONNECTIONS_SECTION);
			}
			this.fSettings.put(DB_CONNECTION_KEY, this.fModel.getConnectionInfo().toSettingsString());
			super.okPressed();
		}
	}

	//implement an interface in IServiceHost
	public void setPageComplete(boolean complete) {
		// Ignores the argument and redraws the OK button from fComplete, so the service cannot
		// enable OK on its own.
		updateOKButton();
	}

	public String getPhpLocation() {
		// Returns the last synced location text, which may differ from the file location the
		// service holds.
		return fLocation;
	}

	/**
	 * @return the generated service object
	 */
	public IFlexService getGeneratedService() {
		// Meaningful only after okPressed has created the service.
		return fNewService.getFlexService();
	}

	public boolean isGeneratedFromDb() {
		return fNewService.generateFromDb();
	}

	/**
	 * Enumeration for the type of implicit controls that can be added.
	 */
	private enum ControlType {
		Text, Combo, Password
	}

	private abstract class AbstractDbConnectionDetailsModifyListener implements
			ModifyListener {

		/**
		 * Before the first test, edits only update the model. After a test, any edit marks the
		 * details as changed, then clears and disables both combos and revalidates, forcing a new
		 * test before OK can be enabled.
		 */
		public void modifyText(ModifyEvent e) {
			if (fInvoked) {
				fModifiedSinceLastInvoke = true;
			}
			// The subclass copies the new value into the model before the combos are reset.
			textModified(e);
			// Connection details have changed so test button is required to be pressed again.
			if (fModifiedSinceLastInvoke) {
				fSelectPkCntrl.removeAll();
				fSelectPkCntrl.setEnabled(false);
				fSelectTableCntrl.removeAll();
				fSelectTableCntrl.setEnabled(false);
				validatePage();
			}
		}

		protected abstract void textModified(ModifyEvent e);
	}

	private class UsernameModifyListener extends
			AbstractDbConnectionDetailsModifyListener {

		@Override
		public void textModified(ModifyEvent e) {
			fModel.getConnectionInfo().setDBUsername(fUsernameControl.getText());
		}
	}

	private class PasswordModifyListener extends
	AbstractDbConnectionDetailsModifyListener {

		@Override
		public void textModified(ModifyEvent e) {
			fModel.getConnectionInfo().setDBPassword(fPasswordControl.getText());
		}
	}

	private class HostUrlModifyListener extends
	AbstractDbConnectionDetailsModifyListener {

		@Override
		public void textModified(ModifyEvent e) {
			fModel.getConnectionInfo().setDBHost(fHostUrlControl.getText());
		}
	}

	private class PortModifyListener extends
	AbstractDbConnectionDetailsModifyListener {

		@Override
		public void textModified(ModifyEvent e) {
			fModel.getConnectionInfo().setDBPort(fPortControl.getText());
		}
	}

	private class DBNameModifyListener extends
	AbstractDbConnectionDetailsModifyListener {

		@Override
		public void textModified(ModifyEvent e) {
			fModel.getConnectionInfo().setDBName(fNameControl.getText());
		}
	}


	private class TestButtonSelectionListener implements SelectionListener {
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Field values are copied into the model and the service's own checks run before the
			// tables are queried.
			updateModel();
			fNewService.validGatewayAndConfigFiles();
			fNewService.validZendInstallation();
			try {
				// Disabled during the synchronous query and re-enabled below on both the success
				// and the failure path.
				fTestButton.setEnabled(false);
				BusyIndicator.showWhile(null, new Runnable() {
					public void run() {
						fTableNames = fNewService.getDBManager()
								.getTableNames(fModel.getConnectionInfo());
					}
				});
				// The test flags are set only when the query did not throw, because an exception
				// jumps past them.
				fInvoked = true;
				fModifiedSinceLastInvoke = false;
				fSelectTableCntrl.setEnabled(true);
				// A fresh table list means an earlier key choice no longer applies, so the key
				// combo is emptied.
				fSelectTableCntrl.setItems(fTableNames);
				fSelectTableCntrl.setFocus();
				fSelectPkCntrl.removeAll();
				setMessage(
						Messages.getString("MySQLConfigurationDialog.SelectTable"),
						IMessageProvider.INFORMATION);
			} catch (RuntimeException e1) {
				// On failure both combos are emptied and disabled, and the connection error is
				// shown with the exception text.
				fSelectTableCntrl.removeAll();
				fSelectPkCntrl.removeAll();
				fSelectTableCntrl.setEnabled(false);
				fSelectPkCntrl.setEnabled(false);
				HTMLMessageDialog.openError(PHPPlugin.getShell(), Messages.getString("MySQLConfigurationDialog.Error"), //$NON-NLS-1$
						Messages.getString("MySQLConfigurationDialog.UnableToConnectErrorMessage"),  //$NON-NLS-1$
						e1.getLocalizedMessage());
			}
			// Either outcome leaves OK disabled until a table and key selection revalidates the
			// page.
			fComplete = false;
			fTestButton.setEnabled(true);
			updateOKButton();
		}
	}

}
