/*
 * Wizard page that collects a new project's name and location, validates them through the
 * ActionScript project core, and pushes both values to the hosting ActionScript project wizard as
 * they change. Editing the name regenerates the location from a parent path and the name, unless
 * the user has edited the location; editing the location marks it as user-modified, records its
 * parent directory and revalidates. The "use default location" checkbox switches the location
 * controls between a derived read-only path and free entry. The user-modified flag and the
 * recorded parent are shared between the listeners. rememberState writes the checkbox and, when
 * modified, the parent to the plugin dialog settings, which later pages read back when they build
 * their controls.
 */
package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ProjectLocationPage extends FlexBuilderWizardPage
{
    ///////////////////////////////////////////////////////////////
    // LOCALS 
    ///////////////////////////////////////////////////////////////
    private Text nameText;
    private Text locationText;
    private Label locationLabel;
    private Button browseLocationButton;
    private Button useDefaultLocationCheckbox;
    /**
     * Set by the location field's modify listener on every change, including programmatic setText
     * calls, so any code that writes a derived location must clear it afterwards. While true,
     * updateProjectLocation keeps the typed location and rememberState saves the parent.
     */
    private boolean userModifiedProjectLocation = false;
    /**
     * Parent directory of the last typed location, set by setProjectParent. Whenever the modified
     * flag is true, the listener that set the flag has also set this value.
     */
    private String projectParentPathString;
    
    
    ///////////////////////////////////////////////////////////////
    // CONSTRUCTOR 
    ///////////////////////////////////////////////////////////////
    /**
     * Creates a new project creation wizard handler.
     * 
     * @param pageName the name of this page
     */
    public ProjectLocationPage(String pageName) {
        super(pageName);
        
        // The page stays incomplete until validatePage first succeeds.
        setPageComplete(false);
    }
    
    ///////////////////////////////////////////////////////////////
    // EVENT HANDLERS 
    ///////////////////////////////////////////////////////////////
    /**
     * (non-Javadoc) 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        
        // Initialize the dialog units
        initializeWizardDescription();
        // Dialog units are computed here from the parent and again from the composite once its
        // font is set, so layout sizes follow the font actually used.
        initializeDialogUnits(parent);
        
        Composite composite = new Composite(parent, SWT.NULL);
        setControl(composite);
        
        // Set the font
        composite.setFont(parent.getFont());
        
        // Initialize the dialog units
        initializeDialogUnits(composite);
        
        // Set the layout for the wizard
        composite.setLayoutData(new GridData(GridData.FILL_BOTH
                | GridData.VERTICAL_ALIGN_FILL));
        // Three columns: the name label takes one and the name field spans two, and the location
        // group spans all three.
        composite.setLayout(new GridLayout(3, false));
        
        // Create the list of controls in the wizard
        createControlGroups(composite);

        Dialog.applyDialogFont(composite);
        
        // Validation must run after createControlGroups, because validatePage reads both text
        // fields.
        setPageComplete(validatePage());

        // Clears the messages that validatePage may just have set, so the page opens without an
        // error while still counting as incomplete.
        setErrorMessage(null);
        setMessage(null);
        
        nameText.setFocus();
        
        // Return
        return;
    }
    
    /**
     * Set the description of the wizard.
     */
    protected void initializeWizardDescription(){};
    
    ///////////////////////////////////////////////////////////////
    // CREATION HELPERS 
    ///////////////////////////////////////////////////////////////
    protected void createControlGroups(Composite composite) 
    {
        // Create the project name field
        createProjectNameGroup(composite);

        // Create the project location field
        createProjectLocationGroup(composite);
        
        // Return
        return;
    }
    
    /**
     * Creates and initializes the project location field group.
     */
    protected void createProjectLocationGroup(Composite composite)
    {
        // Create the group
        Group group = new Group(composite, SWT.NONE);
        {
            group.setText( FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectContentsGroup") );   
            
            GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalSpan = 3;
            gridData.verticalIndent = 6;
            
            group.setLayoutData(gridData);
            group.setLayout( new GridLayout(3, false) );
        }
        
        // Create a filler label
        Label spacer = new Label(group, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 1;
        spacer.setLayoutData(gridData);
        
        // 'use default' checkbox
        String useDefaultLocStr  = CommonPlugin.getDefault().getDialogSettings().get("com.adobe.flexbuilder.editors.common.use.default.location");
        // With no stored setting the checkbox defaults to checked; otherwise Boolean.valueOf
        // treats any value other than "true" (ignoring case) as false.
        boolean useDefaultLoc = useDefaultLocStr == null ? true : Boolean.valueOf(useDefaultLocStr).booleanValue();
        useDefaultLocationCheckbox = new Button(group, SWT.CHECK);
            useDefaultLocationCheckbox.setSelection(useDefaultLoc);
            useDefaultLocationCheckbox.setText( FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectContentsUseDefaultLocation") );
            gridData = new GridData();
            gridData.horizontalSpan = 3;
        useDefaultLocationCheckbox.setLayoutData(gridData);
        useDefaultLocationCheckbox.addSelectionListener( new SelectionAdapter () 
        {
            public void widgetSelected( SelectionEvent e )
            {
                setLocationControlsEnablement();
            }
        } );
        
        // location label
        locationLabel = new Label(group,SWT.LEFT);
        locationLabel.setText(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.location.desc"));
        locationLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        
        // location text field
        locationText = new Text(group, SWT.SINGLE | SWT.BORDER);
        locationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        locationText.addModifyListener(
            new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    // Changes made through setText reach this listener too, which is why
                    // setLocationControlsEnablement and updateProjectLocation clear the flag after
                    // writing text.
                    userModifiedProjectLocation = true;
                    IPath newLocation = new Path(locationText.getText());
                    // getProjectLocation yields null when the text equals the workspace root plus
                    // the project name, so the wizard receives null for the default in-workspace
                    // location.
                    getASWizard().setProjectLocation(getProjectLocation());
                    
                    // The typed path is compared with the default parent directory, not with that
                    // directory plus the name. When they match, the parent of an empty path is
                    // recorded; otherwise the parent of the typed path is, e.g. /home/u/work/App
                    // records /home/u/work.
                    if (PathUtils.arePathsEqual(FlexProjectCore.getDefaultProjectLocation(), newLocation))
                    {
                        setProjectParent("");
                    }
                    else
                    {
                        setProjectParent(newLocation.toOSString());
                    }
                    
                    setPageComplete(validatePage());
                }
            });
        
        // "Browse" button for project location
        browseLocationButton = new Button(group, SWT.PUSH);
        browseLocationButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        browseLocationButton.setText(FlexProjectUI.getString("wizard.browseButton.desc") );
        browseLocationButton.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    browseForProjectLocation();
                }
            });
        
        // Enablement runs first: when the box is checked it fills the default location and clears
        // the flag. updateProjectLocation then fills the field from the remembered parent when the
        // box is unchecked.
        setLocationControlsEnablement();
        updateProjectLocation();
        
        // Return
        return;
    }
    
    /**
     * Set the enablement of the location controls.
     */
    protected void setLocationControlsEnablement()
    {
        // When checked, the field is made read-only and reset to the derived location. The flag is
        // cleared after setText because that call fires the modify listener, which sets it.
        if (useDefaultLocationCheckbox.getSelection()){
            
            browseLocationButton.setEnabled(false);
            locationLabel.setEnabled(false);
            locationText.setEnabled(false);
            locationText.setText(createProjectLocation(nameText.getText()));
            userModifiedProjectLocation = false;
        }
        else{
            
            browseLocationButton.setEnabled(true);
            locationLabel.setEnabled(true);
            // Unchecking keeps whatever text the field holds; it does not clear it.
            locationText.setEnabled(true);
        }
    }
    
    /**
     * Creates and initializes the project name field group.
     */
    protected void createProjectNameGroup(Composite composite)
    {
        // Create the label
        Label label = new Label(composite, SWT.LEFT);
        label.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectNameLabel") );
        
        // Create the text field
        nameText = new Text(composite, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // Fills the remaining two columns of the three-column grid.
        gridData.horizontalSpan = 2;
        nameText.setLayoutData(gridData);
        nameText.addModifyListener(
            new ModifyListener()
            {
                public void modifyText(ModifyEvent e) 
                {
                    // The trimmed name is pushed before the location is recomputed. The location's
                    // own modify listener then pushes the new location as well.
                    getASWizard().setProjectName(getProjectName());
                    
                    nameTextModified( e );
                    setPageComplete(validatePage());
                }
        } );
        
        // Return
        return;
    }
    
    /**
     * Handle the updating of the state of the page when the name text is modified.
     * @param e the event description
     */
    protected void nameTextModified( ModifyEvent e )
    {
        updateProjectLocation();
        return;
    }
    
    /**
     * If the user has not explicitly set the project location, update the
     * project location with the default values; otherwise pass the current
     * location on to the wizard.
     */
    protected void updateProjectLocation()
    {
        // The name field is built before the location field, so this guards against a location
        // field that does not exist yet or has been disposed.
        if (locationText != null && !locationText.isDisposed())
        {
            // A typed location is kept as is and only re-sent, because the name feeds the default
            // comparison in getProjectLocation.
            if (userModifiedProjectLocation)
                getASWizard().setProjectLocation(getProjectLocation());
            else
            {
                String projectName = nameText.getText();
                String newLocation = createProjectLocation(projectName);
                locationText.setText(newLocation);
                // Cleared again because the setText above fires the modify listener, which sets
                // the flag.
                userModifiedProjectLocation = false;
            }
        }
    }

    protected String createProjectLocation(String projectName) {
      // With no name the location is just the parent, e.g. parent /ws gives "/ws".
      if (projectName == null || projectName.length() == 0) return getInitialProjectParentPath().toOSString();
      
      IPath parent = getInitialProjectParentPath();
      // A parent with no segments, such as the result when no usable parent was remembered, yields
      // an empty location instead of a bare name. Otherwise, e.g. parent /ws and name App give
      // /ws/App.
      if (parent.segmentCount() == 0){
        return "";
      }
      else {
        return getInitialProjectParentPath().append(projectName).toOSString();
      }
    }
    
    /**
     * Returns the path to be used by project location by default.
     * @return location path
     */
    protected IPath getInitialProjectParentPath()
    {
        // When the box is unchecked, the parent saved by rememberState is reused, but only if it
        // still exists on disk. A stale or missing setting gives an empty path.
        if (!useDefaultLocationCheckbox.getSelection()){

            // Not using the default location: reuse the last remembered
            // project parent if it still exists.
            String lastParent = CommonPlugin.getDefault().getDialogSettings().get("com.adobe.flexbuilder.editors.common.last.project.parent");
            if (lastParent != null){
                
                Path lastParentPath = new Path(lastParent);
                if (lastParentPath.toFile().exists()){
                    return lastParentPath;
                }   
            }
            
            // No usable remembered location
            return new Path("");
        }
        return getDefaultProjectParentPath();
    }
    
    /**
     * Returns the default project location
     * @return location path
     */
    protected IPath getDefaultProjectParentPath()
    {
        return FlexProjectCore.getDefaultProjectLocation();
    }
    
    ///////////////////////////////////////////////////////////////
    // HELPER METHODS 
    ///////////////////////////////////////////////////////////////
    /**
     * Passes validation request to the ActionScript project core.  
     */
    protected boolean validatePage()
    {
        // Settings are built from the trimmed name and from getProjectLocation, which is null for
        // the default workspace location.
        IMutableActionScriptProjectSettings description = ActionScriptCore.createProjectDescription( getProjectName(), getProjectLocation(), true);
	        
        // Reset control error and message
        setErrorMessage(null);
        // The warning and information messages are cleared as well as the error, so nothing from a
        // previous run of validation stays on screen.
        setMessage(null, IMessageProvider.WARNING);
        setMessage(null, IMessageProvider.INFORMATION);
        
	    // Validate the description
        IStatus status = description.validate(true);
        // Any status other than OK is shown with its severity mapped by getMessageType. Only ERROR
        // fails the page, so warnings and info still allow Finish.
        if (!status.isOK())
        {               
            setMessage(status.getMessage(), getMessageType(status));
            
            if (status.getSeverity() == IStatus.ERROR)
                return false;
        }
        
        // The keyword check runs only after the description passes validation, and it reports
        // through the error message rather than the plain message.
        if (CMFactory.getASIdentifierAnalyzer().isKeyword( getProjectName() ) )
        {
            setErrorMessage( FlexProjectUI.getString("ProjectLocationWizardPage.error.keywordInName") );
            return false;
        }
        
        return true;
    }

    /**
     * Maps the severity of a status to a message type.
     */
    protected int getMessageType(IStatus status)
    {
        int type;
        // OK and CANCEL severities, and any other value, fall to NONE.
        switch (status.getSeverity())
        {
            case IStatus.ERROR:
                type = IMessageProvider.ERROR;
                break;
                
            case IStatus.INFO:
                type = IMessageProvider.INFORMATION;
            break;
            
            case IStatus.WARNING:
                type = IMessageProvider.WARNING;
                break;
            
            default:
                type = IMessageProvider.NONE;
        }
        
        return type;
    }
    
    /**
     * Opens the directory browser.
     */
    protected void browseForProjectLocation()
    {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectLocationSelectionDialogTitle") );
            dialog.setMessage( FlexProjectUI.getString("wizard.FlexProjectSettingsPage.location.directory.message") );
        
        // Start the dialog from the project location, or the initial parent if there is none
        IPath projectLocation = getProjectLocation();
        // A null location means the default in-workspace location, so browsing starts from the
        // initial parent path instead.
        if (projectLocation == null)
            projectLocation = getInitialProjectParentPath();
        
        // Find the closest extant location
        File projectLocationFile = projectLocation.toFile();
        // Walks up to the nearest directory that exists, e.g. /ws/New/App with only /ws present
        // gives /ws. If no ancestor exists, the path string itself is used.
        while (projectLocationFile != null && !projectLocationFile.exists())
        {
            projectLocationFile = projectLocationFile.getParentFile();
        }
        
        String initialDir;
        if (projectLocationFile == null)
            initialDir = projectLocation.toOSString();
        else
            initialDir = projectLocationFile.getAbsolutePath();
        
        dialog.setFilterPath(initialDir);

        // Open the dialog
        String newLocation = dialog.open();
        // open returns null on cancel. Setting the text fires the modify listener, which marks the
        // location as user-modified and revalidates.
        if (newLocation != null && locationText != null && !locationText.isDisposed())
        {
            locationText.setText(newLocation);
        }
    }
    
    ///////////////////////////////////////////////////////////////
    // ACCESSORS 
    ///////////////////////////////////////////////////////////////
    /**
     * @return the trimmed name of the project
     */
    protected String getProjectName()
    {
        // Trimmed, so surrounding spaces do not count toward the name or the keyword check.
        return nameText.getText().trim();
    }
    
    /**
     * Returns the entered project location, or null if it is the default
     * location inside the workspace.
     */
    protected IPath getProjectLocation()
    {
        String name = getProjectName();
        
        IWorkspace workspace= ResourcesPlugin.getWorkspace();
        IPath defaultWorkspacePath = workspace.getRoot().getLocation();
        
        // With an empty name the comparison is against the workspace root alone.
        if ((name != null) && (name.length() > 0))
            defaultWorkspacePath= defaultWorkspacePath.append(name);
        
        IPath location = new Path(locationText.getText());
        
        // e.g. workspace root /ws, name App and location text /ws/App give null; any other text is
        // returned as a path.
        if ( PathUtils.arePathsEqual(defaultWorkspacePath, location))
            return null;
        
        return location;
    }
    
    /**
     * Store the parent of the given project location as the project parent.
     * @param childPathString
     */
    private void setProjectParent(String childPathString)
    {
        Path childPath = new Path(childPathString);
        // Drops the last segment, e.g. /a/b/App becomes /a/b.
        projectParentPathString = childPath.removeLastSegments(1).toOSString();
    }
    
    /**
     * Remember the state of this wizard
     */
    public void rememberState()
    {
        // The checkbox state is always saved. The parent is saved only after the location text has
        // changed since the last derived default was written, so a default-derived location does
        // not overwrite the remembered parent.
        CommonPlugin.getDefault().getDialogSettings().put("com.adobe.flexbuilder.editors.common.use.default.location", useDefaultLocationCheckbox.getSelection());
        if (userModifiedProjectLocation) {
            CommonPlugin.getDefault().getDialogSettings().put("com.adobe.flexbuilder.editors.common.last.project.parent", projectParentPathString);
        }
    }
    
    /**
     * Get the generic ActionScript project wizard instance.
     * @return the ActionScript project wizard
     */
    protected AbstractActionScriptProjectWizard getASWizard()
    {
        // The cast throws ClassCastException if this page is hosted by a wizard that is not an
        // AbstractActionScriptProjectWizard.
        return (AbstractActionScriptProjectWizard)getWizard();
    }
}
