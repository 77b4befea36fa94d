package com.adobe.flexbuilder.services.CFService;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.rds.core.RDSCommandProcessor;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.eclipse.RDSServerManager;
import com.adobe.rds.dataview.services.DatabaseService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang.CharUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal Dialog to enable users to generate a sample CFC.
 */
public class GenerateSampleDialog extends Dialog
{
    private Combo           rdsDataSourceCombo, rdsTableCombo;
    private RDSServer       rdsServer;
    private Button          useRDSButton, useStaticButton, OKButton, defaultButton;
    private Text            locationText;
    public String           location                 = "";
    private Label           description;
    private String          serviceName;
    public String           serviceNameForLocation;
    protected Label         fIcon;
    protected Label         fMessage;
    public CFService        tempCFService;
    private HashMap<ProjectConfigParams, String> projectSettings;
    private ArrayList<String> primaryKeys;
    private Combo rdsPrimaryKeyCombo;
    public boolean usedRDS = false;

    private String invalidColumnName;

    private boolean serviceNameRejected = false;



    /**
     * Constructor
     * @param parentShell Shell
     * @param serviceName Service name entered on the first page of the wizard
     * @param projectSettings Project settings
     */
    protected GenerateSampleDialog(Shell parentShell, String serviceName, HashMap<ProjectConfigParams, String> projectSettings)
    {
        super(parentShell);
        // serviceName must not be null. It is trimmed so a name of only spaces counts as empty and
        // triggers name generation.
        this.serviceName = serviceName.trim();
        // Starts equal to the given name. When the given name is empty, it is later replaced by a
        // generated or typed-in name.
        this.serviceNameForLocation = this.serviceName;
        this.projectSettings = projectSettings;
    }



    /**
     * Create the actual dialog contents
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Control control = super.createDialogArea(parent);
        /**
         * Create and add the description label
         */
        description = new Label((Composite) control, SWT.NONE);
        GridData gridDataDesc = new GridData(SWT.FILL, SWT.FILL, true, true);
        description.setLayoutData(gridDataDesc);

        /**
         * Create CFC settings group
         */
        Group group = new Group((Composite) control, SWT.SHADOW_ETCHED_IN);
        group.setText(Messages.getString("ColdFusionServicePage.cfcService"));
        group.setLayout(new GridLayout(2, false));
        GridData gridDataGroup = new GridData(SWT.FILL, SWT.FILL, true, false);
        group.setLayoutData(gridDataGroup);
        createGroup(group);

        /**
         * Create Location settings
         */
        Composite locationComposite = new Composite((Composite) control, SWT.NONE);
        locationComposite.setLayout(new GridLayout(3, false));
        GridData gridDataLocation = new GridData(SWT.FILL, SWT.FILL, true, false);
        locationComposite.setLayoutData(gridDataLocation);
        createLocation(locationComposite);
        return control;
    }



    /**
     * Validate the dialog contents: first the RDS details, then the location.
     */
    private void validateDialog()
    {
        // Clearing with NONE first re-enables OK. If every check below passes, the dialog ends up
        // valid; otherwise the first failing check overwrites this with an ERROR and disables OK.
        setErrorMessage("", IMessageProvider.NONE);
        /**
         * Validate RDS group settings
         */
        if (!validateRDSDetails())
        {
            return;
        }
        /**
         * Validate location settings.
         */
        if (!validateLocation(this.location))
        {
            return;
        }
    }



    /**
     * Validate the RDS details. RDS details should have more than one combo entries,
     * name of the columns should be valid and there should be at least one primary key
     * to be chosen from. 
     * @return boolean
     */
    private boolean validateRDSDetails()
    {
        if(useRDSButton.getSelection())
        {
            if (rdsDataSourceCombo.getItemCount() == 0)
            {
                setErrorMessage(Messages.getString("ColdFusionServicePage.noDatasources"),
                                IMessageProvider.ERROR);
                return false;
            }
            if(rdsTableCombo.getItemCount() == 0)
            {
                setErrorMessage(Messages.getString("ColdFusionServicePage.noTables"),
                                IMessageProvider.ERROR);
                return false;
            }
            if(tempCFService.dbModel.getTableColumns().size() == 0)
            {
                setErrorMessage(Messages.getString("ColdFusionServicePage.noColumns"),
                                IMessageProvider.ERROR);
                return false;
            }
            // The multiple-key check comes before the missing-key check, so a table with several
            // keys reports that error even when nothing is selected in the combo.
            if (primaryKeys.size() > 1)
            {
                setErrorMessage(Messages.getString("ColdFusionServicePage.multiplePrimaryKey"),
                                IMessageProvider.ERROR);
                return false;
            }
            if (primaryKeys.size() == 0 || rdsPrimaryKeyCombo.getSelectionIndex() == -1)
            {
                setErrorMessage(Messages.getString("ColdFusionServicePage.noPrimaryKey"),
                                IMessageProvider.ERROR);
                return false;
            }
            // invalidColumnName holds the last column name containing a space, or "" when none
            // does. It is set only while fillColumns reads the columns.
            if (!invalidColumnName.equals(""))
            {
                setErrorMessage(Messages.getString("ColdFusionServicePage.inValidColumnWithSpace", invalidColumnName),
                                IMessageProvider.ERROR);
                return false;
            }
        }
        return true;
    }



    /**
     * Override the default button-bar to accomodate error/info messages
     */
    @Override
    protected Control createButtonBar(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        GridData gdIndent = new GridData(SWT.FILL, SWT.FILL, true, false);
        gdIndent.horizontalIndent = 7;
        container.setLayoutData(gdIndent);
        fIcon = new Label(container, SWT.NONE);
        fMessage = new Label(container, SWT.WRAP);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 26;
        fMessage.setLayoutData(gd);
        return super.createButtonBar(parent);
    }



    /**
     * Apply error/info messaging with the matching icon.
     * @param message
     * @param type
     */
    protected void setErrorMessage(String message, int type)
    {
        // Reads the OK button's current state so that INFORMATION and WARNING leave it unchanged.
        // NONE enables OK and ERROR disables it. OKButton is assigned in createContents after
        // super.createContents, so this method must not run before that.
        boolean okEnabled = OKButton.getEnabled();
        Image image = null;
        // A null message clears the text and icon but keeps the OK state as it was, because the
        // switch is skipped.
        if (message != null)
        {
            switch(type)
            {
                case IMessageProvider.NONE:
                    okEnabled = true;
                    break;

                case IMessageProvider.INFORMATION:
                    image = JFaceResources.getImage(
                            Dialog.DLG_IMG_MESSAGE_INFO);
                    break;

                case IMessageProvider.WARNING:
                    image = JFaceResources.getImage(
                            Dialog.DLG_IMG_MESSAGE_WARNING);
                    break;

                case IMessageProvider.ERROR:
                    image = JFaceResources.getImage(
                            Dialog.DLG_IMG_MESSAGE_ERROR);
                    okEnabled = false;
                    break;

                default:
                    break;
            }
        }
        fIcon.setImage(image);
        fMessage.setText(message == null ? "" : message);
        fMessage.getParent().layout(true);
        OKButton.setEnabled(okEnabled);
    }



    /**
     * Keep a reference to the OK button and create the temporary service
     * used for validation and generation.
     */
    @Override
    protected Control createContents(Composite parent)
    {
        Composite composite = (Composite)super.createContents(parent);
        OKButton = getButton(IDialogConstants.OK_ID);
        createTempService();

        /**
         * Set the description to initially display Statically generated message.
         */
        description.setText(Messages.getString("ColdFusionServicePage.templateDescription"));
        /**
         * If the last RDS authentication was not a success then do not attempt
         * authentication. Otherwise, authenticate by invokeing function. If
         * it is unsuccessful then dialog will modify the default settings.
         */
        if(!RDSPasswordManager.getLastSuccess(projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL)))
        {
            useStaticButton.setSelection(true);
        }
        else if (authenticateRDS())
        {
            useRDSButton.setSelection(true);
            rdsDataSourceCombo.setEnabled(true);
            rdsTableCombo.setEnabled(true);
            rdsPrimaryKeyCombo.setEnabled(true);
            this.fillDatasources();
            /**
             * Set the description since the dialog has a default option chosen.
             */
            description.setText(Messages.getString("ColdFusionServicePage.rdsDescription"));
        }
        /**
         * Populate the Location textbox and autogenerate the name if that field is vacant.
         */
        setDefaultLocation();
        autoFillLocation();
        return composite;
    }



    /**
     * Set the title of the dialog.
     */
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("ColdFusionServicePage.generateSample"));
    }



    /**
     * Create the location group.
     * @param container
     */
    private void createLocation(Composite container)
    {
        /**
         * Check box used as a toggle for the Location group.
         */
        defaultButton = new Button(container, SWT.CHECK);
        defaultButton.setText(Messages.getString("ColdFusionServicePage.default"));
        defaultButton.setSelection(true);
        GridData defaultCheck = new GridData();
        defaultCheck.horizontalSpan = 3;
        defaultButton.setLayoutData(defaultCheck);

        Label locationLabel = new Label(container, SWT.NONE);
        locationLabel.setText(Messages.getString("ColdFusionServicePage.cfcLocation"));
        /**
         * Add Phantim location path entry
         */
        String oldLocation = "";
        locationText = new Text(container, SWT.BORDER);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        locationText.setLayoutData(gridData);
        String serverRoot = projectSettings.get(ProjectConfigParams.SERVER_ROOT);
        // This initial folder-only text is replaced by setDefaultLocation when the contents are
        // created.
        oldLocation = new Path(serverRoot).append(projectSettings.get(ProjectConfigParams.PROJECT_NAME)).toOSString();
        locationText.setText(oldLocation);
        locationText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                location = locationText.getText();
                /**
                 * Generate a valid service name.
                 */
                if (serviceName.equals(""))
                {
                    IPath path = new Path(location);
                    if(path.isValidPath(location))
                    {
                        serviceNameForLocation = path.removeFileExtension().lastSegment();
                    }
                }
                // Every edit revalidates, so OK follows the current text.
                validateDialog();
            }
        });
        /**
         * Add the Phantim Browse button
         */
        final Button browseButton = new Button(container, SWT.PUSH);
        browseButton.setText(Messages.getString("ServiceWizard.browse"));
        browseButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                browseForServicesFolder();
            }
        });

        /**
         *  Toggle the Location textbox and browse function with the 'Default' check box.
         */
        defaultButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Turning the default back on discards any typed location and regenerates it.
                if (defaultButton.getSelection())
                {
                    locationText.setEnabled(false);
                    browseButton.setEnabled(false);
                    setDefaultLocation();
                    autoFillLocation();
                }
                else
                {
                    locationText.setEnabled(true);
                    browseButton.setEnabled(true);
                }
            }
        });
        /**
         *  Location is default selected, hence disable the location text and browse button.
         */
        locationText.setEnabled(false);
        browseButton.setEnabled(false);
    }



    /**
     * As the name suggests, this method sets the default location.
     */
    private void setDefaultLocation()
    {
        String serverRoot = projectSettings.get(ProjectConfigParams.SERVER_ROOT);
        String folder = new Path(serverRoot).append(projectSettings.get(ProjectConfigParams.PROJECT_NAME)).toOSString();
        this.locationText.setText(new Path(folder).append("sampleCFC.cfc").toOSString());
        this.location = this.locationText.getText();
    }



    /**
     * Function to handle Browse button functionality.
     */
    private void browseForServicesFolder()
    {
        /**
         * Prompt a DirectoryDialog to enable users to select
         * services folder.
         */
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setText(Messages.getString("ColdFusionServicePage.selectFolder"));

        /**
         * configure inital directory from the current location
         */
        String folderName = locationText.getText();
        IPath folderPath = DCRADPathResolverUtility.resolvePath(folderName);
        // folderName is read from the text field before this check.
        if (folderName != null)
        {
            /**
             * If the location string ends with cfc, remove that last segment
             */
            if (folderName.toLowerCase().endsWith(".cfc"))
            {
                // The ".cfc" test is case-insensitive. The resolved path loses its file segment,
                // leaving the folder.
                folderName = folderPath.removeLastSegments(1).toString();
            }
            /**
             * If the folder name is not empty, set the starting search location
             * use the closest parent if it does not exist
             */
            if (!folderName.trim().equals(""))
            {
                File serviceLocationFile;
                // Walks up from the typed path to the nearest ancestor that exists. If none does,
                // the loop ends at null and the unresolved path is used.
                for(serviceLocationFile=folderPath.toFile();
                    (serviceLocationFile!=null) && (serviceLocationFile.exists()!=true);
                    serviceLocationFile = serviceLocationFile.getParentFile())
                {
                    ;
                }
                String initialDir = (serviceLocationFile==null) ?
                        (folderPath.toString()) : (serviceLocationFile.getAbsolutePath());
                dialog.setFilterPath(initialDir);
            }
        }

        /**
         * Check user-input.
         */
        String result = dialog.open();
        if (result != null)
        {
            if (serviceName.equals(""))
            {
                this.serviceNameForLocation = this.generateServiceName();
            }
            // The chosen folder gets the service name plus ".cfc" appended, so the location always
            // names a file.
            this.location = new Path(result).append(serviceNameForLocation + ".cfc").toOSString();
            locationText.setText(this.location);
        }
    }



    /**
     * Create the group to display RDS settings.
     * @param container
     */
    private void createGroup(Composite container)
    {
        /**
         * Add the RDS button
         */
        useRDSButton = new Button(container, SWT.RADIO);
        useRDSButton.setText(Messages.getString("ColdFusionServicePage.useRDS"));
        /**
         * Add the Statically render radio button
         */
        useStaticButton = new Button(container, SWT.RADIO);
        useStaticButton.setText(Messages.getString("ColdFusionServicePage.useStatic"));
        /**
         * Add the Datasource label and combo box
         */
        Label dataSourceLabel = new Label(container, SWT.NONE);
        dataSourceLabel.setText(Messages.getString("ColdFusionServicePage.datasource"));
        rdsDataSourceCombo = new Combo(container, SWT.READ_ONLY);
        // One GridData instance is shared by all three combos.
        GridData rdsComboData = new GridData(GridData.FILL, SWT.CENTER, true, false);
        rdsDataSourceCombo.setLayoutData(rdsComboData);
        /**
         * Add the table label and combo box
         */
        Label tableLabel = new Label(container, SWT.NONE);
        tableLabel.setText(Messages.getString("ColdFusionServicePage.table"));
        rdsTableCombo = new Combo(container, SWT.READ_ONLY);
        rdsTableCombo.setLayoutData(rdsComboData);
        /**
         * Add the primary key label and combo box
         */
        Label primaryKeyLabel= new Label(container, SWT.NONE);
        primaryKeyLabel.setText(Messages.getString("ColdFusionServicePage.primaryKey"));
        rdsPrimaryKeyCombo = new Combo(container, SWT.READ_ONLY);
        rdsPrimaryKeyCombo.setLayoutData(rdsComboData);
        /**
         * Add the listener for the data-source combo
         */
        rdsDataSourceCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The model is updated before the tables are loaded, because the column load reads
                // the data source back from the model.
                tempCFService.dbModel.setDatasource(rdsDataSourceCombo.getText());
                fillTables(false);
                autoFillLocation();
            }
        });
        /**
         * Add the listener for the table combo
         */
        rdsTableCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same order for the table: set in the model first, then load its columns.
                tempCFService.dbModel.setTableName(rdsTableCombo.getText());
                fillColumns(false);
                autoFillLocation();
            }
        });
        /**
         * Add the listener for the primary key combo
         */
        rdsPrimaryKeyCombo.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Keeps at most one column flagged as primary key. The previously chosen column is
                // unflagged before the new one is flagged, so dbModel never sees two keys at once.
                if(primaryKeys.size() > 0)
                {
                    // getData is keyed by column name. fillColumns stores each DbTableColumn under
                    // its name, so every entry in the combo maps back to its column.
                    for (String key : primaryKeys)
                    {
                        DbTableColumn col = (DbTableColumn)rdsPrimaryKeyCombo.getData(key);
                        col.setPrimaryKey(false);
                    }
                    primaryKeys.clear();
                }
                primaryKeys.add(rdsPrimaryKeyCombo.getText());
                DbTableColumn col = (DbTableColumn)rdsPrimaryKeyCombo.getData(rdsPrimaryKeyCombo.getText());
                col.setPrimaryKey(true);
                tempCFService.dbModel.setPK(col);
                validateDialog();
            }
        });
        /**
         * Add the button listener for RDS to display RDS details
         */
        useRDSButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if(useRDSButton.getSelection())
                {
                    description.setText(Messages.getString("ColdFusionServicePage.rdsDescription"));
                    // On failure, authenticateRDS resets the radio buttons to static itself, so
                    // only success enables the combos.
                    if (authenticateRDS())
                    {
                        rdsDataSourceCombo.setEnabled(true);
                        rdsTableCombo.setEnabled(true);
                        rdsPrimaryKeyCombo.setEnabled(true);
                        fillDatasources();
                    }
                    validateDialog();
                    autoFillLocation();
                }
            }
        });
        /**
         *  Add the listener for the static radio button.
         */
        useStaticButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if(useStaticButton.getSelection())
                {
                    // Leaving RDS empties the combos as well as disabling them, so an old
                    // selection cannot leak back.
                    rdsDataSourceCombo.removeAll();
                    rdsDataSourceCombo.setEnabled(false);
                    rdsTableCombo.removeAll();
                    rdsTableCombo.setEnabled(false);
                    rdsPrimaryKeyCombo.removeAll();
                    rdsPrimaryKeyCombo.setEnabled(false);
                    description.setText(Messages.getString("ColdFusionServicePage.templateDescription"));
                    validateDialog();
                    autoFillLocation();
                }
            }
        });
        /**
         * The combos should be greyed out at this point for users to opt
         * for default settings.
         */
        rdsDataSourceCombo.setEnabled(false);
        rdsTableCombo.setEnabled(false);
        rdsPrimaryKeyCombo.setEnabled(false);
    }



    /**
     * Authenticate the RDS session and keep the server for later use in this dialog.
     */
    private boolean authenticateRDS()
    {
        /**
         * If RDS server is null, create a new one. Do not create everytime since
         * the password must be entered only once.
         */
        if (rdsServer == null)
        {
            String rootURL = projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL);
            String hostName = "";
            String contextRoot = projectSettings.get(ProjectConfigParams.SERVER_CONTEXT_ROOT);
            // The default 80 is kept when the URL names no explicit port (URL.getPort returns
            // -1 then).
            int port = 80;
            /**
             * Get the host name and port from the root URL.
             */
            try
            {
                URL url = new URL(rootURL);
                hostName = url.getHost();
                if (url.getPort() != -1)
                    port = url.getPort();
            }
            catch (MalformedURLException e1)
            {
                CFPlugin.log(e1.getLocalizedMessage(), e1);
                resetRDSDetails();
                return false;
            }
            rdsServer = new RDSServer(hostName, "ColdFusion", port, contextRoot);
            Properties properties = new Properties();
            properties.setProperty("webRootUrl", rootURL);
            properties.setProperty("contextRoot", contextRoot);
            try
            {
                /**
                 * Prompt the user to enter the password.
                 */
                if(!RDSPasswordManager.getLastSuccess(rootURL))
                {
                    CFServiceIntrospector.promptPassword(rootURL, getShell(), properties);
                }
                /**
                 * Set the properties for the RDS server instance.
                 */
                rdsServer.setUserName(RDSPasswordManager.getUsername(rootURL));
                rdsServer.setPassword(RDSPasswordManager.getPassword(rootURL));
                rdsServer.setAuthenticated(true);
                rdsServer.setPromptForPassword(false);
                // Success is recorded so that the next dialog opened for this URL starts on the
                // RDS option.
                RDSPasswordManager.setLastSuccess(rootURL, true);
            }
            catch (Exception e)
            {
                DCDServicePlugin.log(e.getLocalizedMessage(), e);
                resetRDSDetails();
                return false;
            }
        }
        return true;
    }



    /**
     * Reset the RDS details and deselect RDS selection.
     */
    private void resetRDSDetails()
    {
        rdsServer = null;
        // Recording failure makes the next dialog start on the static option without trying to
        // authenticate.
        RDSPasswordManager.setLastSuccess(projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL), false);
        useRDSButton.setSelection(false);
        rdsDataSourceCombo.setEnabled(false);
        rdsTableCombo.setEnabled(false);
        rdsPrimaryKeyCombo.setEnabled(false);
        useStaticButton.setSelection(true);
        description.setText(Messages.getString("ColdFusionServicePage.templateDescription"));
        // Revalidates so the message bar reflects the switch back to static.
        validateDialog();
    }



    /**
     * Fill the RDS combo of the columns.
     */
    private void fillColumns(boolean resetDetails)
    {
        /**
         * Initialize the arrayList for primary keys. Should only be one for this dialog
         */
        primaryKeys = new ArrayList<String>();
        // This is the model's own column list, cleared in place so that dbModel sees the freshly
        // loaded columns. A new local list would leave the model empty.
        ArrayList<DbTableColumn> columns = tempCFService.dbModel.getTableColumns();
        columns.clear();
        primaryKeys.clear();
        rdsPrimaryKeyCombo.removeAll();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DATASOURCE_NAME", tempCFService.dbModel.getDatasource());
        params.put("TABLE_NAME", tempCFService.dbModel.getTableName());
        Vector result;
        try
        {
            /**
             * Get the primary keys list
             */
            Vector primarykeyresult = RDSCommandProcessor.ExecuteCommand(rdsServer,
                                                                         DatabaseService.SERVICE_DATABASE,
                                                                         (byte) 3,
                                                                         params);
            /**
             * Add all of the primary key names to the primaryKeys list.
             */
            if (primarykeyresult != null)
            {
                for (int i = 0; i < primarykeyresult.size(); i++)
                {
                    Vector t = RDSServerManager.convertResponseStringToVector((String) primarykeyresult.get(i));
                    // Only the key column names are collected here. Columns are matched against
                    // them by name below.
                    primaryKeys.add((String) t.get(3));
                }
            }
            /**
             * Get the columns and fill the primary key combo
             */
            result = RDSCommandProcessor.ExecuteCommand(rdsServer,
                                                        DatabaseService.SERVICE_DATABASE,
                                                        (byte) 2,
                                                        params);
            int primaryKeyIndex = -1;
            // Reset before reading, so a table without spaced names clears an earlier error.
            invalidColumnName = "";
            if (result != null)
            {
                for (int i = 0; i < result.size(); i++)
                {
                    DbTableColumn col = new DbTableColumn((String) result.get(i));
                    // A column is flagged as key when its name appears in the key list. When
                    // several keys exist, setPK ends on the last matching column, and
                    // primaryKeyIndex is its position in the combo.
                    if (primaryKeys.indexOf(col.getColumnName()) != -1)
                    {
                        col.setPrimaryKey(true);
                        primaryKeyIndex = i;
                        tempCFService.dbModel.setPK(col);
                    }
                    columns.add(col);
                    rdsPrimaryKeyCombo.add(col.getColumnName());
                    rdsPrimaryKeyCombo.setData(col.getColumnName(), col);
                    if (col.getColumnName().contains(" "))
                    {
                        invalidColumnName = col.getColumnName();
                    }
                }
            }
            /**
             * Only one primary key is supported by phantim apps. If more than one primary key is found,
             * validation reports an error.
             */
            if (primaryKeys.size() == 1)
            {
                rdsPrimaryKeyCombo.select(primaryKeyIndex);
                rdsPrimaryKeyCombo.setEnabled(false);
            }
            else
            {
                rdsPrimaryKeyCombo.select(-1);
                rdsPrimaryKeyCombo.setEnabled(true);
            }
        }
        catch (Exception e)
        {
            /**
             * Handle exception first with necessary logging and then notify user.
             */
            DCDServicePlugin.log(e.getLocalizedMessage(), e);
            MessageDialog.openError(getShell(),
                                    Messages.getString("ColdFusionServicePage.rdsError"),
                                    Messages.getString("ColdFusionServicePage.rdsErrorMessage") +e.getLocalizedMessage());
            // The table and column loads pass false from the combo listeners, so a failure there
            // only shows the error and leaves RDS selected.
            if(resetDetails)
            {
                resetRDSDetails();
            }
        }
    }



    /**
     * Fill the RDS combo of the tables.
     */
    private void fillTables(boolean resetDetails)
    {
        rdsTableCombo.removeAll();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DATASOURCE_NAME", rdsDataSourceCombo.getText());
        Vector result = null;
        try
        {
            /**
             * Get the tables for the corresponding data-source
             */
            result = RDSCommandProcessor.ExecuteCommand(rdsServer,
                                                        DatabaseService.SERVICE_DATABASE,
                                                        (byte) 1,
                                                        params);
        }
        catch (Exception e)
        {
            /**
             * Handle exception first with necessary logging and then notify user.
             */
            DCDServicePlugin.log(e.getLocalizedMessage(), e);
            MessageDialog.openError(getShell(),
                                    Messages.getString("ColdFusionServicePage.rdsError"),
                                    Messages.getString("ColdFusionServicePage.rdsErrorMessage") +
                                     e.getLocalizedMessage());
            if(resetDetails)
            {
                resetRDSDetails();
            }
            return;
        }
        /**
         * If the table type is 'TABLE', then add this table to the table-combo.
         */
        if (result != null)
        {
            for (int i = 0; i < result.size(); i++)
            {
                Vector t = RDSServerManager.convertResponseStringToVector((String)result.get(i));
                String tableType = (String)t.get(3);
                // Only entries whose type column reads TABLE are offered; other types are skipped.
                if (tableType.equalsIgnoreCase("TABLE"))
                {
                    rdsTableCombo.add((String)t.get(2));
                }
            }
            /**
             * Select the first table.
             */
            if (rdsTableCombo.getItemCount() > 0)
            {
                // The first table is selected and loaded at once, so the key combo always matches
                // the visible table.
                rdsTableCombo.select(0);
                tempCFService.dbModel.setTableName(rdsTableCombo.getItem(0));
                fillColumns(resetDetails);
            }
            else
            {
                // No tables leaves nothing to pick a key from.
                rdsPrimaryKeyCombo.removeAll();
            }
        }
    }



    /**
     * Fill the RDS combo of the data-sources.
     */
    private void fillDatasources()
    {
        rdsDataSourceCombo.removeAll();
        Vector result = null;
        try
        {
            /**
             * Get the data-sources
             */
            result = RDSCommandProcessor.ExecuteCommand(rdsServer,
                                                        DatabaseService.SERVICE_DATABASE,
                                                        (byte) 0, null);
        }
        catch (Exception e)
        {
            /**
             * Handle exception first with necessary logging and then notify user.
             */
            DCDServicePlugin.log(e.getLocalizedMessage(), e);
            MessageDialog.openError(getShell(),
                                    Messages.getString("ColdFusionServicePage.rdsError"),
                                    Messages.getString("ColdFusionServicePage.rdsErrorMessage") +
                                     e.getLocalizedMessage());
            resetRDSDetails();
            return;
        }
        /**
         * Add the first token of each entry that is neither empty nor "/," to the data-source combo.
         */
        for (int i = 0; i < result.size(); i++)
        {
            String item = (String) result.get(i);
            // Splits on runs of double quotes and keeps the first token that is neither empty nor
            // "/,". For example, the entry "abc"/,"x" splits into "", "abc", "/,", "x", and "abc"
            // is added.
            String[] tokens = item.split("\"+");
            for (int j = 0; j < tokens.length; j++)
            {
                if (!tokens[j].equals("") && !tokens[j].equals("/,"))
                {
                    rdsDataSourceCombo.add(tokens[j]);
                    break;
                }
            }
        }
        /**
         * Select the first data-source
         */
        if (rdsDataSourceCombo.getItemCount() > 0)
        {
            // Selecting the first data source cascades into loading its tables, and then the first
            // table's columns.
            rdsDataSourceCombo.select(0);
            tempCFService.dbModel.setDatasource(rdsDataSourceCombo.getItem(0));
            fillTables(false);
        }
        else
        {
            rdsTableCombo.removeAll();
            rdsPrimaryKeyCombo.removeAll();
        }
    }



    /**
     * Generate a new service name.
     * @return String
     */
    private String generateServiceName()
    {
        String tempServiceName = "";
        String indexStr = "";
        /**
         * If statically generated file, use 'SampleCFC' and generate a new name.
         */
        if(useStaticButton.getSelection())
        {
            /**
             *  Check for unique service name
             */
            Integer index = 1;
            tempServiceName = "SampleCFC";
            // The first loop finds a name the service accepts: SampleCFC, then SampleCFC1,
            // SampleCFC2, and so on.
            while(!validateServiceName(tempServiceName + indexStr))
            {
                indexStr = index.toString();
                index++;
            }
            tempServiceName += indexStr;
            /**
             * Reset the string vars to generate a unique file name
             */
            index = 1;
            // The last segment is the file name, so this is the folder the file would be written
            // to.
            IPath loc = (new Path(this.location)).removeLastSegments(1);
            indexStr = ""; 
            // The second loop appends a further number until no file of that name exists in the
            // location's folder. For example, if SampleCFC1.cfc exists, the result is SampleCFC11.
            while(new File(loc.append(tempServiceName + indexStr + ".cfc").toOSString()).exists())
            {
                indexStr = index.toString();
                index++;
            }
            tempServiceName += indexStr;
            return tempServiceName;
        }
        /**
         * If RDS then use the table name and generate a new name.
         */
        else
        {
            String tableName = tempCFService.dbModel.getTableName();
            if(tableName == null)
            {
                tableName = "";
            }
            tempServiceName = tableName + "Service";
            /**
             * The first character cannot be a special character. Append an 'S'.
             */
            if (!CharUtils.isAsciiAlpha(tempServiceName.charAt(0)))
            {
                tempServiceName = "S" + tempServiceName;
            }
            /**
             * Cleanse the remaining name.
             */
            tempServiceName = ServiceWizard.cleanseServiceName(tempServiceName);
            /**
             *  Check for unique service name
             */
            Integer index = 1;
            // Uniqueness is checked the same way as in the static case: first against valid
            // service names, then against existing files.
            while(!validateServiceName(tempServiceName + indexStr))
            {
                indexStr = index.toString();
                index++;
            }
            tempServiceName += indexStr;
            /**
             * Reset the string vars to generate a unique file name
             */
            index = 1;
            IPath loc = (new Path(this.location)).removeLastSegments(1);
            indexStr = "";
            while(new File(loc.append(tempServiceName + indexStr + ".cfc").toOSString()).exists())
            {
                indexStr = index.toString();
                index++;
            }
            tempServiceName += indexStr;
            return tempServiceName;
        }
    }



    /**
     * Instantiate a tempory cfc service instance to validate and generate sample cfcs
     */
    private void createTempService()
    {
        tempCFService = new CFService();
        // The temporary service is marked new before settings and host are attached.
        tempCFService.isNew = true;
        tempCFService.setProjectSettings(projectSettings);
        tempCFService.setHost(new IServiceHost()
        {
            public void setPageComplete(boolean b)
            {
                /**
                 * Do nothing
                 */
            }
            // Messages from the service are routed to this dialog's message bar, so its errors
            // also disable OK.
            public void setMessage(String string, int error)
            {
                setErrorMessage(string, error);
            }
        });
    }



    /**
     * Check if the service name is valid or not.
     * @param serviceName
     * @return boolean
     */
    private boolean validateServiceName(String serviceName)
    {
        // Delegates to the temporary service; generateServiceName depends on this returning false
        // for names already taken.
        return tempCFService.validateServiceName(serviceName);
    }



    /**
     * Check is the service location is valid or not.
     * @param loc
     * @return boolean
     */
    private boolean validateLocation(String loc)
    {
        boolean isValid = tempCFService.validateServiceLocation(loc);
        if(!isValid) return false;
        return true;
    }



    /**
     * Auto-generate the Service Location and service name if Location is set to default.
     */
    private void autoFillLocation()
    {
        if (this.defaultButton.getSelection())
        {
            // A name typed on the wizard page always wins; a name is generated only when that
            // field was empty.
            if (serviceName.equals(""))
            {
                this.serviceNameForLocation = this.generateServiceName();
            }
            // Keeps the folder of the current location and replaces only the file name. For
            // example, C:\root\proj\sampleCFC.cfc with the name UsersService becomes
            // C:\root\proj\UsersService.cfc.
            IPath fullLocation = new Path(this.location).removeLastSegments(1);
            fullLocation = fullLocation.append(serviceNameForLocation + ".cfc");
            this.location = fullLocation.toOSString();
            locationText.setText(this.location);
        }
    }



    /**
     * Generate the sample cfc when pressed ok. This method shall generate either RDS or static based
     * on the option selected.
     */
    @Override
    protected void okPressed()
    {
        File fFile = new File(this.location);
        // Cancelling the confirmation leaves the dialog open with nothing generated.
        if (!MessageDialog.openConfirm(getShell(), Messages.getString("ColdFusionServicePage.confirmGeneratesampleTitle"),
                            Messages.getString("ColdFusionServicePage.confirmGeneratesample",
                                               fFile.getName(),
                                               fFile.getParent().toString())))
        {
            return;
        }
        tempCFService.setFileLocation(this.location);
        boolean result = true;
        if (useRDSButton.getSelection())
        {
            // An empty wizard name means the generated or typed-in location name is used as the
            // service name.
            if (serviceName.equals(""))
            {
                setServiceNameForTempCFModel(this.serviceNameForLocation);
            }
            else
            {
                setServiceNameForTempCFModel(this.serviceName);
            }
            if (serviceNameRejected)
            {
                return;
            }
            // On failure the method returns before super.okPressed, so the dialog stays open and
            // usedRDS keeps its earlier value.
            result = tempCFService.invokeCodeGenFromDB();
            if(!result)
            {
                return;
            }
            this.usedRDS = true;
        }
        else
        {
            if (serviceName.equals(""))
            {
                setServiceNameForTempCFModel(this.serviceNameForLocation);
            }
            else
            {
                setServiceNameForTempCFModel(this.serviceName);
            }
            if (serviceNameRejected)
            {
                return;
            }
            result = tempCFService.invokeStaticCodeGen();
            if(!result)
            {
                return;
            }
            this.usedRDS = false;
        }
        super.okPressed();
    }



    /**
     * Set the service name for the CFService.
     * @param name
     */
    private void setServiceNameForTempCFModel(String name)
    {
        serviceNameRejected = false;
        try
        {
            // A rejected name is recorded so that generation does not run.
            tempCFService.setServiceName(name);
        }
        catch (Exception e)
        {
            /**
             * Failures are logged and shown, and generation is skipped.
             */
            serviceNameRejected = true;
            DCDServicePlugin.log(e.getLocalizedMessage(), e);
            setErrorMessage(e.getLocalizedMessage(), IMessageProvider.ERROR);
        }
    }

}
