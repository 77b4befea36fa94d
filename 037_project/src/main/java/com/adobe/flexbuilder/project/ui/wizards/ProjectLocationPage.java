package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.internal.AIRBasedProjectDelegate;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.SelectServerTypeControl;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.sdks.FlexSDKChooserControl;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ProjectLocationPage extends FlexBuilderWizardPage implements IProjectLocationPage
{
    
    // Widgets
    private Text projectName;
    protected SelectServerTypeControl serverTypeControl;
    private FlexProjectPanelProjectLocation projectLocationPanel;
    private boolean userModifiedProjectLocation = false;
    protected FlexSDKChooserControl flexSDKChooserControl;
    
    // Whether the SDK chooser shows the Apollo choice.
    private boolean showApolloChoice = false;

    // remember where the user last chose to store his projects--new projects
    // will default to this parent directory next time a wizard is run.
    private String projectParentPathString;
    
    private Button appTypeFlex;
    private Button appTypeAIR;
    private Boolean isAirConfigDefault = null; // null until a default has been set
    
    private static final String ECLIPSE_PROJECT_DESC = ".project";  //$NON-NLS-1$
    private static final char DOLLAR_SIGN = '$';
    private static final char UNDERSCORE = '_';
    private static final char FULL_STOP = '.';
    private static final char DASH = '-';
    private static final char SPACE = ' ';
    
    public ProjectLocationPage(String pageName)
    {
        super(pageName);
        
        setTitle(FlexProjectUI.getString("wizard.createFlexProjectTitle"));
        setDescription(FlexProjectUI.getString("wizard.projectLocationPageDescription"));

        setPageComplete(false);
    }
    
    public String getPageName()
    {
        return FlexProjectUI.getString("wizard.FlexProjectServerTypePage.pageInfo.name");
    }
    
    public void setApolloChoiceVisible(boolean show)
    {
        this.showApolloChoice = show;
    }
    
    public void createControl(Composite parent)
    {
        initializeWizardDescription();
        initializeDialogUnits(parent);

        Composite parentComposite = new Composite(parent, SWT.NONE);
        parentComposite.setFont(parent.getFont());
        initializeDialogUnits(parentComposite);
        parentComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        parentComposite.setLayout(new GridLayout(1, false));

        // Create the control
        createControlGroups(parentComposite);
        
        Dialog.applyDialogFont(parentComposite);
        
        // Enablement is set before the first validation so the location text already holds the
        // default path when validated.
        setLocationControlsEnablement();

        setPageComplete(validatePage());

        // Show description on opening
        setErrorMessage(null);
        setMessage(null);
        
        // If we are creating a new project, select the project name.
        if (getASWizard().isNewProject())
            projectName.setFocus();

        setControl(parentComposite);
    }
    
    @Override
    public void dispose()
    {
        // The SDK chooser control is disposed here explicitly if it is still alive before the page
        // itself is disposed.
        if (flexSDKChooserControl != null)
        {
            Control sdkControl = flexSDKChooserControl.getControl();
            if (sdkControl != null && !sdkControl.isDisposed())
                sdkControl.dispose();
        }

        super.dispose();
    }

    protected void initializeWizardDescription()
    {
    }
    
    protected void createControlGroups(Composite composite)
    {
        createProjectNameControls(composite);
        createProjectLocation(composite);     
        if (hasAIRControls())
            createAIRControls(composite);
        createFlexSDKChooserGroup(composite);
    }

    /**
     * Create the project name controls group.
     * 
     * @param composite
     *            the container for the newly created controls
     */
    protected void createProjectNameControls(Composite composite)
    {
        Composite projNameContainer = new Composite(composite, SWT.NONE);
        projNameContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        projNameContainer.setLayout(new GridLayout(2, false));
        
        if (getASWizard().isNewProject())
        {
            Label label = new Label(projNameContainer, SWT.LEFT);
            label.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectNameLabel")); //$NON-NLS-1$
            label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    
            projectName = new Text(projNameContainer, SWT.SINGLE | SWT.BORDER);
            projectName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
            projectName.addModifyListener(new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    getASWizard().setProjectName(getProjectName());
                    updateProjectLocation();
                    setPageComplete(validatePage());
                }
            });
        }
    }
    
    protected void createProjectLocation(Composite composite)
    {
        projectLocationPanel = new FlexProjectPanelProjectLocation();
        projectLocationPanel.createControl(composite);

        projectLocationPanel.getDefaultLocation().addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    setLocationControlsEnablement();
                    setPageComplete(validatePage());
                }
            });

        // The dialog setting is stored as a boolean string; a missing entry means the default
        // location is used.
        String useDefaultLocStr = FlexBuilderProjectUI.getDefault().getDialogSettings()
            .get("com.adobe.flexbuilder.project.ui.use.default.location");
        boolean useDefaultLoc = useDefaultLocStr==null ? true : Boolean.valueOf(useDefaultLocStr).booleanValue();
        projectLocationPanel.getDefaultLocation().setSelection(useDefaultLoc);

        if (!useDefaultLoc)
        {
            String temp = FlexBuilderProjectUI.getDefault().getDialogSettings()
                .get("com.adobe.flexbuilder.project.ui.last.project.parent");
            if (temp != null)
                projectLocationPanel.getLocationText().setText(temp);
        }
        
        projectLocationPanel.getLocationText().addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // This flag indicates the user has modified the settings.
                userModifiedProjectLocation = true;
                
                IPath newLocation = new Path(projectLocationPanel.getLocationText().getText());
                
                getASWizard().setProjectLocation(getProjectLocation());

                // Check and update last parent-chosen path
                if (PathUtils.arePathsEqual(FlexProjectCore.getDefaultProjectLocation(), newLocation))
                    setProjectParent("");
                else
                    setProjectParent(newLocation.toOSString());

                setPageComplete(validatePage());
            }
        });

        projectLocationPanel.getLocationButton().addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // This flag indicates the user has modified the settings.
                userModifiedProjectLocation = true;
                
                String textProjLoc = projectLocationPanel.getLocationText().getText();
                // Select to chose a directory.
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                dialog.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectLocationSelectionDialogTitle")); //$NON-NLS-1$
                dialog.setMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.location.directory.message"));
                
                IPath projectLocation;
                
                // An empty field falls back to getProjectLocation, which may be null or empty, and
                // then to the remembered or default parent.
                if (!("".equals(textProjLoc)))
                    projectLocation = new Path(textProjLoc);
                else
                    projectLocation = getProjectLocation();
                
                if(projectLocation == null)
                {
                    projectLocation = getInitialProjectParentPath(projectLocationPanel.getDefaultLocation().getSelection());
                }

                File projectLocationFile = projectLocation.toFile();
                
                // The dialog needs a folder that exists, so climb to the nearest existing
                // ancestor; if none exists the raw path string is used.
                while (projectLocationFile != null && !projectLocationFile.exists())
                {
                    projectLocationFile = projectLocationFile.getParentFile(); 
                }
                
                String initialDir = projectLocationFile != null ? 
                    projectLocationFile.getAbsolutePath() : projectLocation.toOSString();
                
                dialog.setFilterPath(initialDir);
                
                String newLocation = dialog.open();

                if (newLocation != null)
                {
                    // In a table, it may be the case that the control has been
                    // disposed before this dialog
                    // is shown.
                    if (projectLocationPanel.getLocationText() == null
                            || projectLocationPanel.getLocationText().isDisposed())
                        return;

                    projectLocationPanel.getLocationText().setText(newLocation);
                    setPageComplete(validatePage());
                }
            }
        });
    }

    protected void createFlexSDKChooserGroup(Composite parent)
    {
        flexSDKChooserControl = new FlexSDKChooserControl(getFlexSDKFilter());
        if (showApolloChoice)
            flexSDKChooserControl.setApolloChoiceVisible(true);
        flexSDKChooserControl.setNextGenCompilerSet(getWizard() instanceof ActionScriptProjectWizard || getWizard() instanceof ActionScriptLibraryProjectWizard);
		// The AIR config is used if the AIR button is selected, or if a default was set to true
		// through setUseAirConfigDefault; null means no default.
		flexSDKChooserControl.setUseApolloConfig(hasAIRControls() && appTypeAIR.getSelection()
			||
			(isAirConfigDefault != null && isAirConfigDefault)
			);
        flexSDKChooserControl.setShowInfoText(true);

        Control control = flexSDKChooserControl.createControl(parent);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        gridData.verticalIndent = 6;
        control.setLayoutData(gridData);
        
        flexSDKChooserControl.addObserver(new Observer()
        {
            @Override
            public void update(Observable o, Object arg)
            {
                setPageComplete(validatePage());
            }
        });
    }

    
    private void updateSDKChooserControl()
    {
        flexSDKChooserControl.setFlexSDKFilter(getFlexSDKFilter());
        flexSDKChooserControl.setApolloChoiceVisible(false);
        // Unlike creation, this ignores isAirConfigDefault and follows only the current radio
        // choice.
        flexSDKChooserControl.setUseApolloConfig(hasAIRControls() && appTypeAIR.getSelection());
        flexSDKChooserControl.getControl().setEnabled(true);
    }
    
    protected IFlexSDKFilter getFlexSDKFilter()
    {
    	IFlexSDKFilter filter;
        // appTypeAIR exists only when AIR controls were created, so the hasAIRControls test must
        // come first.
        if (hasAIRControls() && appTypeAIR.getSelection() )
        	filter = AIRBasedProjectDelegate.APOLLO_SDK_FILTER;
        else
        	filter = ActionScriptProjectSettings.FLEX_SDK_FILTER;
        
        return filter;
    }
    
    protected void setLocationControlsEnablement()
    {
        if (!getASWizard().isNewProject())
            return;
        
        projectLocationPanel.setLocationControlsEnablement();

        // if "Use Default Location" has been selected, set the location to the
        // default.
        if (projectLocationPanel.getDefaultLocation().getSelection())
        {
            // Choosing the default location overwrites the typed text and clears the user-modified
            // flag, so later name edits again rewrite the location.
            projectLocationPanel.getLocationText().setText(
                    createProjectLocation(getProjectName(), true));
            userModifiedProjectLocation = false;
        }
    }
    

    
    public void updateProjectLocation()
    {
        if(projectLocationPanel.getLocationText() == null || projectLocationPanel.getLocationText().isDisposed())
            return;
        
        // A user-edited location is kept and only pushed to the wizard; otherwise it is recomputed
        // from the current name.
        if (userModifiedProjectLocation)
        {
            getASWizard().setProjectLocation(getProjectLocation());
        }
        else
        {
            String newLocation = createProjectLocation(getProjectName(), projectLocationPanel.getDefaultLocation().getSelection());
            projectLocationPanel.getLocationText().setText(newLocation);
            userModifiedProjectLocation = false;
        }
    }

    /**
     * With an empty name the parent alone is returned; with a name but an empty parent (no usable
     * remembered parent) the result is "", not the bare name.
     */
    public static String createProjectLocation(String projectName, boolean useDefaultLocation)
    {
        String parentPath;
        if ((projectName == null) || (projectName.length() == 0))
            parentPath = getInitialProjectParentPath(useDefaultLocation).toOSString();
        else
        {
            IPath parent = getInitialProjectParentPath(useDefaultLocation);
            if (parent.segmentCount() == 0)
                parentPath = "";
            else
            {
                parentPath = getInitialProjectParentPath(useDefaultLocation).append(projectName).toOSString();
            }
        }

        return parentPath;
    }

    /**
     * Return the initial project parent path, using the value cached from the
     * previous run if useDefaultSelection is false.
     * 
     * @param useDefaultSelection
     * @return the initial project parent path
     */
    public static IPath getInitialProjectParentPath(boolean useDefaultSelection)
    {
        // The remembered parent is used only if it still exists on disk; otherwise an empty path
        // is returned so the user must pick a location.
        if (!useDefaultSelection)
        {
            String lastParent = FlexBuilderProjectUI.getDefault().getDialogSettings()
                    .get("com.adobe.flexbuilder.project.ui.last.project.parent");
            if (lastParent != null)
            {
                Path lastParentPath = new Path(lastParent);
                if (lastParentPath.toFile().exists())
                    return lastParentPath;
            }

            // Otherwise, return an empty path rather than the default
            // location.
            return new Path("");
        }
        else
            return getDefaultProjectParentPath();
    }

    /**
     * Get the development environment preference for the default parent of new
     * projects.
     * 
     * @return the default parent for new projects.
     */
    protected static IPath getDefaultProjectParentPath()
    {
        return FlexProjectCore.getDefaultProjectLocation();
    }

    /**
     * Clears all old messages first so only the first failing check's message is shown; checks run
     * in order name (new projects only), location (new projects only), SDK, keyword (new projects
     * only).
     */
    protected boolean validatePage()
    {
        setErrorMessage(null);
        setMessage(null, WizardPage.WARNING);
        setMessage(null, WizardPage.INFORMATION);

        if (getASWizard().isNewProject() && !validateProjectName())
        {
            // Error message set.
            return false;
        }
        if (getASWizard().isNewProject())
        {
            IStatus locationStatus = validateProjectLocation();
            if(!validateStatus(locationStatus))
            {
                return false;
            }
        }

        if(!validateFlexSDK()) return false;
        
        
        // Keywords are also rejected in validateProjectName with a different message, so this
        // branch is reached only if that check was passed.
        if (getASWizard().isNewProject() && CMFactory.getASIdentifierAnalyzer().isKeyword(getProjectName()))
        {
            setErrorMessage(FlexProjectUI.getString("ProjectLocationWizardPage.error.keywordInName"));
            return false;
        }

        return true;
    }
    
    protected boolean validateFlexSDK()
    {
        IStatus flexStatus = flexSDKChooserControl.validate();
        if(!validateStatus(flexStatus))
        {
        	return false;
        }
        return true;
    } 
    
    /**
     * Setting a location from outside always turns off "use default location"; b decides whether
     * later name edits may overwrite the text.
     */
    public void setProjectLocation(String text, boolean b)
    {
    	userModifiedProjectLocation = b;
    	projectLocationPanel.getLocationText().setText(text);
    	projectLocationPanel.getDefaultLocation().setSelection(false);

        setLocationControlsEnablement();
    }

    /**
     * createProjectNameControls builds the text field only for new projects; for an existing
     * project the wizard's project name is used.
     */
    protected String getProjectName()
    {
        if (projectName == null)
            return getASWizard().getProjectName();
        return projectName.getText().trim();
    }

    protected FlexProjectPanelProjectLocation getProjectLocationGroup()
    {
        return projectLocationPanel;
    }

    /**
     * Get the <code>IPath</code> to be given to the new project or
     * <code>null</code> if the workspace default location is to be used.
     * 
     * @return IPath
     */
    protected IPath getProjectLocation()
    {
        // The trimmed name is appended to the workspace root, so "/ws" plus "App" gives "/ws/App";
        // if the text field matches that, null is returned to mean the default location.
        String name = getProjectName();

        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        IPath defaultWorkspacePath = workspace.getRoot().getLocation();
        if (name != null && name.length() > 0)
        {
            defaultWorkspacePath = defaultWorkspacePath.append(name);
        }

        // The text is read as typed, so an empty field gives an empty, non-null path that
        // validation reports as an empty location.
        IPath location = new Path(projectLocationPanel.getLocationText().getText());

        if (PathUtils.arePathsEqual(defaultWorkspacePath, location))
            location = null;

        return location;
    }

    /**
     * Takes the full path to the project and strips off the last segment to get
     * its parent path, which will be saved to dialog settings upon finish.
     * 
     * @param childPathString
     *            String absolute path to the project
     */
    private void setProjectParent(String childPathString)
    {
        // Drops the last segment, so "/home/u/Projects/App" saves "/home/u/Projects"; an empty
        // string yields an empty parent.
        Path childPath = new Path(childPathString);
        projectParentPathString = childPath.removeLastSegments(1).toOSString();
    }

    /**
     * Sets the project parent (last directory in chain, which is where the
     * project will be created given the user's input name).
     * 
     * @param path
     */
    public void setProjectParent(IPath path)
    {
        projectParentPathString = path.toOSString();
    }

    @Override
    public void rememberState()
    {
        // The parent is saved only when a custom location is chosen, so the next wizard run
        // restores it only in that case.
        FlexBuilderProjectUI.getDefault().getDialogSettings()
            .put("com.adobe.flexbuilder.project.ui.use.default.location", projectLocationPanel.getDefaultLocation().getSelection());
        if (!projectLocationPanel.getDefaultLocation().getSelection())
            FlexBuilderProjectUI.getDefault().getDialogSettings()
                .put("com.adobe.flexbuilder.project.ui.last.project.parent", projectParentPathString);
        if (hasAIRControls())
            FlexBuilderProjectUI.getDefault().getDialogSettings()
                .put("com.adobe.flexbuilder.project.ui.last.apptype", appTypeFlex.getSelection());
    }

    protected AbstractActionScriptProjectWizard getASWizard()
    {
        return (AbstractActionScriptProjectWizard) getWizard();
    }

    /**
     * Applies the new project settings determined by the page.
     * 
     * @param settings
     */
    @Override
    public void applySettings(IMutableActionScriptProjectSettings settings)
    {
        if(flexSDKChooserControl != null)
        {
            flexSDKChooserControl.saveToProjectSettings(settings);
            // The target player is always reset to the SDK's minimum when the chooser exists.
            settings.setTargetPlayerVersion(ActionScriptProjectSettings.USE_MINIMUM_PLAYER_FOR_SDK);
        }
    }

    public void update()
    {
        updateProjectLocation();
    }
    
    // Validates the project location. Validation rules are:
    // - The location must not be empty, must be a valid path and, on Mac OS X,
    // must not contain colons.
    // - The workspace must accept the location for the project.
    // - If the project folder already exists, it must be a writable directory
    // whose name matches in case; otherwise its nearest existing parent must
    // be writable.
    // - No project of the same name may already exist in the workspace.
    // - If the folder holds a project description whose name differs from the
    // project name only in case, display an error.
    private IStatus validateProjectLocation()
    {
        IPath projectLocation = getProjectLocation();
        String projectName =  getProjectName();
        
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IActionScriptProject thisASProject = getASWizard().getActionScriptProject(false);
        String projectLocationText = projectLocationPanel.getLocationText().getText();
        boolean useDefaultProjectLocation =  projectLocationPanel.getDefaultLocation().getSelection();
        
        return validateProjectLocationWithParams(projectLocation, projectName, workspace, thisASProject, getASWizard(), isCurrentPage(), projectLocationText, useDefaultProjectLocation);
    }
    
    public static IStatus validateProjectLocationWithParams(IPath projectLocation, String projectName, IWorkspace workspace, IActionScriptProject thisASProject, AbstractActionScriptProjectWizard asWizard, boolean isCurrentPage, String projectLocationText, boolean useDefaultProjectLocation)
    {
        IProject thisProject = (thisASProject == null) ? null : thisASProject.getProject();
        IProject handle = workspace.getRoot().getProject(projectName);
        
        // Path checks apply only to new projects with a non-default location; getProjectLocation
        // returns null when the text equals the workspace default for this name.
        if (projectLocation != null && asWizard.isNewProject())
        {
            String projectLocationName = projectLocation.toOSString();
            
            // Test for absence of project path
            if (("").equals(projectLocationName))
            {
                String errorMes = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.projectLocationEmpty");
                return createStatus(errorMes, IStatus.ERROR);
            }

            // Test for invalid path
            if (!(new Path("")).isValidPath(projectLocationName)) //$NON-NLS-1$
            {
                String errorMes = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.locationError");
                return createStatus(errorMes, IStatus.ERROR);
            }
            
            // Test for path that contains colons -- this isn't allowed in OSX
            if (Platform.getOS().equals("macosx") && projectLocation.toString().contains(":"))
            {
                String errorMes = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.locationColonError");
                return createStatus(errorMes, IStatus.ERROR);
            }
            
            // Let the workspace check the location for this project.
            IStatus locationStatus = validateProjectLocation(handle, projectLocation, projectName);
            if (!locationStatus.isOK())
                return locationStatus;
            
            // On Windows, be sure to capitalize the drive letter before
            // comparing locations -- otherwise, in case-sensitive compare
            // mode, "C:/Adobe" and "c:/Adobe" won't match (we get a
            // capitalized path originally for the default project location from
            // the platform, but we don't necessarily get it back
            // from the locationText text area).
            if(projectLocation.getDevice() != null)
            {
                projectLocation = projectLocation.setDevice(projectLocation.getDevice().toUpperCase());
            }
            
            File projectFile = projectLocation.toFile();
            
            // The existing-folder checks run only while this page is showing; otherwise even an
            // existing folder goes through the parent-writable check in the else branch.
            if (projectFile.exists() && isCurrentPage)
            {
                // The user must specify a non-existing folder or an existing
                // folder that is writable.
                if (projectFile.isDirectory() == false)
                {
                    String errorMes = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.fileExistsMessage");
                    return createStatus(errorMes, IStatus.ERROR);
                }

                // Folder exists and is not writable.
                if (!FlexProjectManager.canWriteToFolder(projectFile))
                {
                    String errorMes = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.locationErrorNotWritable");
                    return createStatus(errorMes, IStatus.ERROR);
                }

                try
                {
                    File canonicalFile = projectFile.getCanonicalFile();
                    // The folder exists under a name with different casing
                    if (!projectFile.getAbsolutePath().equals(canonicalFile.getAbsolutePath()))
                    {
                        String canonicalName = canonicalFile.getName();
                        String errorMes = MessageFormat.format(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.sameNameDifferentCase"), canonicalName);
                        return createStatus(errorMes, IStatus.ERROR);
                    }
                }
                catch (IOException e)
                {
                    FlexBuilderProjectUI.log("Could not canonicalize " + projectFile, e); //$NON-NLS-1$
                }
            }
            else
            {
                // Otherwise the nearest existing parent must be writable
                if (!parentFileExists(projectFile))
                {
                    String errorMes = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.locationErrorExist");
                    return createStatus(errorMes, IStatus.ERROR);
                }
            }
        }
        
        // When the wizard already has a project (thisProject not null), an existing handle is that
        // same project and is not reported as a duplicate.
        if ((thisProject == null && handle.exists()))
        {
            String errorMes = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.projectExistsMessage");
            return createStatus(errorMes, IStatus.ERROR);
        }
        
        IPath root = projectLocation;
        if (root == null)
        {
            root = getInitialProjectParentPath(useDefaultProjectLocation).append(projectName);
        }
        
        IPath locationPath = new Path(projectLocationText);
        File dir = locationPath.toFile();
        
        // ensure that duplicate project names cannot exist in the same
        // parent dir
        if (dir.exists() && dir.isDirectory())
        {
            List<String> files = Arrays.asList(dir.list());
            if (files.contains(ECLIPSE_PROJECT_DESC))
            {
                IPath pathToDesc = new Path(dir.getAbsolutePath()).append(ECLIPSE_PROJECT_DESC);
                String projName = ProjectImportUtility.getProjectName(pathToDesc);
                
                if (projName != null)
                {
                    String potentialProjName = projectName;
                    
                    // we throw this error if there's a duplicate project with
                    // the same name even if
                    // it has different casing (hence the last toLowerCase
                    // checks)
                    if (!projName.equals(potentialProjName)
                            && projName.toLowerCase().equals(potentialProjName.toLowerCase()))
                    {
                        return createStatus(FlexProjectUI
                                .getString("wizard.FlexProjectSettingsPage.errors.duplicateProjectNameError"),
                                IStatus.ERROR);
                    }
                }
            }
        }
        
        return Status.OK_STATUS;
    }
    
	private static IStatus validateProjectLocation(IProject handle,
			IPath projectLocation, String projectName)
	{
		// Passing null for the default workspace location lets the workspace apply its own rules
		// for default locations instead of overlap checks against the root.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// Specify default location
		IPath defaultLocation = workspace.getRoot().getLocation().append(projectName);
		if (projectLocation != null) {
			// if location is default, then do not specify
			if (projectLocation.equals(defaultLocation)) {
				projectLocation = null;
			}
		}
		return workspace.validateProjectLocation(handle, projectLocation);
	}

    /**
     * This method ensures that the project name specified is valid, and that
     * no other project of the same name (ignoring case) already exists in the
     * workspace.
     * 
     * @return boolean
     */
    protected boolean validateProjectName()
    {
        String projectName = getProjectName();
        
        return validateProjectNameWithParams(projectName, this, getASWizard());
    }
    
    public static boolean validateProjectNameWithParams(String projectName, FlexBuilderWizardPage wizardPage, AbstractActionScriptProjectWizard asWizard)
    {
        if (projectName == null || "".equals(projectName))
        {
            wizardPage.setErrorMessage(FlexProjectUI
                    .getString("wizard.FlexProjectSettingsPage.errors.projectNameEmpty"));
            return false;
        }
        
        // Reject ActionScript keywords.
        if (CMFactory.getASIdentifierAnalyzer().isKeyword(projectName))
        {
            wizardPage.setErrorMessage(FlexProjectUI
                    .getString("wizard.FlexProjectSettingsPage.errors.projectNameKeyword"));
            return false;
        }

        // Only letters, digits, spaces and $ _ . - are allowed.
        for (int i = 0; i < projectName.length(); i++)
        {
            char aChar = projectName.charAt(i);
            if (!(Character.isLetterOrDigit(aChar) || aChar == SPACE ||
                  aChar == DOLLAR_SIGN || aChar == UNDERSCORE ||
                  aChar == FULL_STOP || aChar == DASH))
            {
                wizardPage.setErrorMessage(FlexProjectUI
                        .getString("wizard.FlexProjectSettingsPage.errors.projectNameComma"));
                return false;
            }
        }

        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        IStatus nameStatus = workspace.validateName(projectName, IResource.PROJECT);
        if (!nameStatus.isOK())
        {
            wizardPage.setErrorMessage(nameStatus.getMessage());
            return false;
        }

        // Test for already existing name in workspace.
        IProject[] projects = workspace.getRoot().getProjects();
        IActionScriptProject thisASProject = asWizard.getActionScriptProject(false);
        IProject thisProject = (thisASProject == null) ? null : thisASProject.getProject();

        for (int i = 0; i < projects.length; i++)
        {
            IProject project = projects[i];

            // The project already owned by this wizard is skipped so renaming in place is not
            // reported as a duplicate of itself.
            boolean sameProject =
                (thisProject == null) ? false : thisProject.getProject().equals(project);

            if (!sameProject)
            {
                // Names are compared ignoring case, so "App" and "app" clash.
                if (project.getName().compareToIgnoreCase(projectName) == 0)
                {
                    wizardPage
                            .setErrorMessage(FlexProjectUI
                                    .getString("wizard.FlexProjectSettingsPage.errors.duplicateProjectNameError"));
                    return false;
                }
            }
        }
        
        return true;
    }


    @Override
    public IFlexSDK getSelectedSDK()
    {
        if (flexSDKChooserControl != null)
        {
            return flexSDKChooserControl.getFlexSDK();
        }
        else
            return null;
    }

    // This method recurses up the chain of the project's parent,
    // all the way to a root, then queries whether
    // the platform will allow the creation of directories off this root.
    private static boolean parentFileExists(File child)
    {

        File parentFile = null;

        if (child != null)
        {
            parentFile = child.getParentFile();
            if (parentFile != null)
            {
                if (parentFile.exists())
                {
                    if (FlexProjectManager.canWriteToFolder(parentFile))
                        return true;
                    else
                        return false;
                }
                else
                    return parentFileExists(parentFile);
            }
        }
        return false;
    }

    private static IStatus createStatus(String message, int severity)
    {
        // Every status built here uses code 43 and no exception.
        return new Status(severity, FlexProjectCore.getDefault().getBundle()
                .getSymbolicName(), 43, message, null);
    }
    
    protected void setUseAirConfigDefault( boolean useAirConfigDefault ) {
        this.isAirConfigDefault = new Boolean( useAirConfigDefault );
    }

    protected boolean hasAIRControls()
    {
        return getASWizard().hasAIRControls();
    }

    protected void createAIRControls(Composite composite)
    {
        Group group = new Group(composite, SWT.NONE);
        group.setText(FlexProjectUI.getString("wizard.air.label"));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setLayout(new GridLayout(1,false));
        
        RadioGroup appTypeGroup = new RadioGroup(group);
        appTypeGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        appTypeGroup.setLayout(new GridLayout(1,false));
        
        String useDefaultStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.apptype");
        
        // A missing setting selects Flex; a stored false selects AIR.
        boolean useDefault = useDefaultStr==null ? true : Boolean.valueOf(useDefaultStr).booleanValue();
        
        Image flexProjectIcon = FlexImageDatabase.get("C_FlexProject_md_trans.png");
        
        appTypeFlex = appTypeGroup.addIconRadioButton(FlexProjectUI.getString("wizard.air.flex"), flexProjectIcon);
        appTypeFlex.setSelection(useDefault);
        appTypeFlex.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                applyAppSelection();
                updateSDKChooserControl();
                setPageComplete(validatePage());
            }
        });
        
        Image airProjectIcon = FlexImageDatabase.get("C_ApolloProject_md.png");
        
        appTypeAIR = appTypeGroup.addIconRadioButton(FlexProjectUI.getString("wizard.air.air"), airProjectIcon);
        appTypeAIR.setSelection(!useDefault);
        appTypeAIR.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                applyAppSelection();
                updateSDKChooserControl();
                setPageComplete(validatePage());
            }
        });
        
        // Called once after both buttons exist so the wizard's project kind matches the restored
        // selection before any click.
        applyAppSelection();
    }
    
    protected void applyAppSelection()
    {
        if (appTypeFlex.getSelection())
            getASWizard().setCreatesASProject(true);
        else
            getASWizard().setCreatesASProject(false);
    }
}
