/*
 * Wizard page where the user names a Flex project and picks its location, adding server-aware
 * behaviour to the generic location page. When the wizard compiles on the server, it adds a
 * main-application group whose text feeds the wizard's main application filename, defaults the
 * parent path to the server root folder, and ends the wizard at this page. Otherwise the next page
 * is the build paths page, reset first. Edits to the project name refill the default main file
 * name until the user types in that field. validatePage clears old messages, then runs its checks
 * in order and stops at the first error, so the warnings at its end appear only once every error
 * check has passed.
 */
package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.common.ui.project.utils.FlexUIUtils;
import com.adobe.flexbuilder.editors.common.ui.project.utils.MXMLFileSelectionDialog;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FlexProjectLocationPage  extends ProjectLocationPage
{
    public FlexProjectLocationPage(String pageName)
    {
        super(pageName);
        setTitle(FlexProjectUI.getString("wizard.createFlexProjectTitle"));
    }


	/**
	 * Picks the page description from the wizard's current server type; a type other than the
	 * three tested leaves the description empty.
	 */
	protected void initializeWizardDescription()
	{
		FlexServerType fFlexServerType = getFlexProjectWizard().getServerConfiguration().getFlexServerType();
        String description = "";
        
        if (fFlexServerType == FlexServerType.NO_SERVER)
        	description = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.pageDescription.noServer");
        else if (fFlexServerType == FlexServerType.STANDARD_SERVER)
        	description = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.pageDescription.standardServer");
        else if (fFlexServerType == FlexServerType.ENTERPRISE_SERVER)
        	description = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.pageDescription.enterpriseServer");

        setDescription(description);
	}
	
    /**
     * The main application group is built only when compiling on the server, so
     * mainApplicationText stays null otherwise; updateMainApplication checks for that.
     */
    protected void createControlGroups(Composite parent)
    {
    	super.createControlGroups(parent);
    	
    	if (getFlexProjectWizard().isServerCompile())
                createMainApplicationControls(parent);
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.project.wizards.ProjectLocationPage#nameTextModified(org.eclipse.swt.events.ModifyEvent)
     */
    protected void nameTextModified(ModifyEvent e)
    {
    	// The superclass runs first so that getProjectName already returns the new name when the
    	// default main file name is derived from it.
    	super.nameTextModified(e);
    	
    	this.updateMainApplication();
    }
    
    /**
     * Refreshed by updateServerLocationLabel each time the page is shown, and skipped while null
     * or disposed.
     */
    private Label serverPathLabel;
    
    /**
     * Builds a group spanning three columns of the parent, with its own three columns: label,
     * stretching text field, and Browse button.
     */
    protected void createMainApplicationControls(Composite composite)
    {
        Group group = new Group(composite, SWT.NONE);
        group.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.mainApplicationGroupTitle"));
        
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        group.setLayoutData(gridData);
        
        GridLayout gridLayout = new GridLayout(3, false);
        group.setLayout(gridLayout);
        
        Label mainApplicationLabel = new Label(group, SWT.LEFT);
        mainApplicationLabel.setText(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.mainAppFile.desc"));
        
        mainApplicationText = new Text(group, SWT.BORDER);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        mainApplicationText.setLayoutData(gridData);
        mainApplicationText.addModifyListener(new ModifyListener()
        {
	        public void modifyText(ModifyEvent e)
	        {
	            // This listener also fires for the programmatic setText in updateMainApplication,
	            // which is why that method resets the flag afterwards.
	            userModifiedMainAppName = true;
	            // The trimmed text goes to the wizard on every change, and validatePage reads it
	            // back from the wizard rather than from this field.
	            getFlexProjectWizard().setMainApplicationFilename(mainApplicationText.getText().trim());
	            setPageComplete(validatePage());
	        }
        });
         
        mainApplicationBrowseButton = new Button(group, SWT.PUSH);
        mainApplicationBrowseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        mainApplicationBrowseButton.setText(FlexProjectUI.getString("wizard.browseButton.desc"));
        mainApplicationBrowseButton.addSelectionListener(new SelectionAdapter()
        {
	        public void widgetSelected(SelectionEvent e)
	        {
	            String dialogMessage = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.mainAppFile.directory.message");
	            IPath projectLocation = getProjectLocation();
	            
	            // With no custom location set, the dialog starts in the folder the project would
	            // get by default: the initial parent path plus the project name.
	            if (projectLocation == null)
	                projectLocation = getInitialProjectParentPath().append(getProjectName());
	            
	            File initialDir = projectLocation.toFile();
	            
	            MXMLFileSelectionDialog dialog = new MXMLFileSelectionDialog(getShell());
	            dialog.setTitle(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.mainAppFile.dialog.title"));
	            dialog.setMessage(dialogMessage);
	            dialog.setInput(initialDir);
	            
	            if (dialog.open() == Window.OK)
	            {
	                // Only the first selected file is used, and only its bare name goes into the
	                // field, so validatePage resolves it against the project root.
	                if (dialog.getResult().length > 0)
	                {
	                    File result = (File)dialog.getResult()[0];
	                    
	                    mainApplicationText.setText(result.getName());
	                }
	            }
	        }
        });
    }
    
    /**
     * Assumes the page is hosted by a FlexProjectWizard; any other wizard makes this cast throw
     * ClassCastException.
     */
    protected FlexProjectWizard getFlexProjectWizard()
    {
        return (FlexProjectWizard)getWizard();
    }
    
    private Text mainApplicationText;
    private Button mainApplicationBrowseButton;
    private boolean userModifiedMainAppName = false;
    /**
     * Allowed-extension set passed to FlexUIUtils.validateFilename, both for the generated default
     * name and for the name the user enters.
     */
    private static HashSet mxmlExtensionSet = new HashSet(1);
    static
    {
    	mxmlExtensionSet.add(".mxml");
    }
   
    /**
     * Fills the field with the project name plus ".mxml", for example "Shop" gives "Shop.mxml". If
     * validateFilename reports an error for that name, it falls back to "main.mxml". Does nothing
     * once the user has edited the field. String.valueOf turns a null name into "null.mxml".
     */
    protected void updateMainApplication()
    {
    	if (getFlexProjectWizard().isServerCompile() &&
    		mainApplicationText != null &&
    		!mainApplicationText.isDisposed())
    	{
	        if (userModifiedMainAppName)
	            return;
		    String defaultFilename = new StringBuffer(String.valueOf(getProjectName())).append(".mxml").toString();
		    String errorStr = FlexUIUtils.validateFilename(defaultFilename, mxmlExtensionSet);
		    
		    if (errorStr != null)
		    	defaultFilename = "main.mxml";
		    
		    mainApplicationText.setText(defaultFilename);
		    
		    // The setText above fires the modify listener, which sets the flag to true. Resetting
		    // it here marks the value as generated, so later name edits keep refreshing it.
		    userModifiedMainAppName = false;
    	}
    }
    
    /**
     * In server-compile mode, new projects default to living under the server root folder taken
     * from the wizard's server configuration.
     */
    protected IPath getDefaultProjectParentPath()
    {
    	if (getFlexProjectWizard().isServerCompile())
    	{
    		return this.getFlexProjectWizard().getServerConfiguration().getServerRootFolder();
    	}
    	else
    	{
    		return super.getDefaultProjectParentPath(); 
    	}
    }
    
    /**
     * Returns no next page when compiling on the server; otherwise resets and
     * returns the build paths page.
     * 
     * @see com.adobe.flexbuilder.editors.common.ui.project.wizards.FlexProjectWizardPage#getNextPage()
     * 
     */
    public IWizardPage getNextPage()
    {
    	if (getFlexProjectWizard().isServerCompile())
		{
			return null;
		}
		else 
		{
			// The build paths page is reset every time it is requested as the next page.
			ProjectBuildPathsPage buildPaths = getFlexProjectWizard().getBuildPathsPage();
			buildPaths.reset();
			return buildPaths;
		}
    }
    
    public boolean validatePage()
    {
        // Clears the error and every message type so that a message from an earlier run cannot
        // linger after its cause is fixed.
        setErrorMessage(null);
        setMessage(null, IMessageProvider.ERROR);
        setMessage(null, IMessageProvider.WARNING);
        setMessage(null, IMessageProvider.INFORMATION);
        
        String projectName = getProjectName();
        
        //  empty names are not valid
        if ((projectName == null) || ("".equals(projectName)))
        {
            setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.projectNameEmpty"));
            return false;
        } else {
            // A non-empty name is rejected when the ActionScript identifier analyzer reports it as
            // a keyword.
            if (CMFactory.getASIdentifierAnalyzer().isKeyword(projectName))
            {
                setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.projectNameKeyword"));
                return false;
            }
        }

        //  obtain the project to exclude from the duplicate checks
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject[] projectList = workspace.getRoot().getProjects();
        IActionScriptProject thisASProject = getFlexProjectWizard().getActionScriptProject(false);
        // thisProject is the project the wizard already holds, if any. The duplicate loop skips
        // it, and the later exists check runs only when it is null.
        IProject thisProject = thisASProject == null ? null : thisASProject.getProject();
        
        // Project names are not case-sensitive. If there is a project with the same name
        // as the project you're trying to create, ignoring the case of the letters in 
        // the name, then this is an error
        IProject oneproject;
        boolean isCurrentProject;
        for (int i = 0; i < projectList.length; i++)
        {
            oneproject = projectList[i];
            
            if (thisProject == null)
                isCurrentProject = false;
            else
                isCurrentProject = thisProject.getProject().equals(oneproject);  
                
            // The comparison ignores case, so an existing "MyApp" blocks a new "myapp".
            if (!isCurrentProject && (oneproject.getName().compareToIgnoreCase(projectName) == 0))
            {
                // there's a project that has the same name as the one you're trying to create
                // so that's NOT valid
                setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.duplicateProjectNameError"));
                return false;
            }
        }        

	    //  check for Eclipse conflicts
	    IStatus nameStatus = workspace.validateName(projectName, IResource.PROJECT);
	    if (!nameStatus.isOK()) 
	    {
	        setErrorMessage(nameStatus.getMessage());
	        return false;
	    }

	    //  if the user has set a custom location, then perform checks on it
	    IPath projectLocation = getProjectLocation();
	    if (projectLocation != null)
	    {
	        String locationString = projectLocation.toOSString();
	        
	        //  empty names are not valid
	        if ("".equals(locationString))
	        {
                setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.projectLocationEmpty")); 
	            return false;           
	        }
	        
	        //  must be valid on all platforms
	        if (!new Path("").isValidPath(locationString))
	        {
	            setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.locationError"));
	            return false;
	        }
	        
	        //  Eclipse checks
	        IProject project = workspace.getRoot().getProject(projectName);
	        // The helper maps a location equal to workspace root plus name to null, so choosing
	        // the default folder explicitly is validated as the default.
	        IStatus locationStatus = validateProjectLocation(project, projectLocation, projectName);
	        if (!locationStatus.isOK()) 
	        {
	            setErrorMessage(locationStatus.getMessage());
	            return false;
	        }
	        
	        //  check for file actually ending up here...
	        File file = projectLocation.toFile();
	        if (file.exists())
	        {
	            if (!file.isDirectory())
	            {
	                setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.fileExistsMessage"));
	                return false;
	            }
		        try
		        {
		            // This is a special case: a user is trying to point to another 
		            // directory with the same name, but only the case is different.
		            File canonicalDir = file.getCanonicalFile();
		            // For example, on a case-insensitive file system a folder stored as "MyApp"
		            // but entered as "myapp" canonicalizes to "MyApp". The paths differ, and the
		            // error names the real folder. If canonicalizing fails, the failure is only
		            // logged and validation continues.
		            if (!file.getAbsolutePath().equals(canonicalDir.getAbsolutePath()))
		            {
		                String dirName = canonicalDir.getName();
		                setErrorMessage(MessageFormat.format(
		                        FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.sameNameDifferentCase"),
		                        new Object[] { dirName }));
		                return false;
		            }
		        }
		        catch (IOException e)
		        {
		            CommonPlugin.log("Could not canonicalize " + file, e);
		        }
	        }
	        else
	        {
	            // A location that does not exist yet needs an existing, writable ancestor
	            // somewhere above it.
	            if (!parentFileExists(file))
	            {
	                setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.locationErrorExist"));
	                return false;
	            }
	        }
	    }
	    
	    //  create a handle to the project for checking validation
	    IProject project = createProjectHandle();
	    
	    //  if there's a project, but NOT the same project as the one you're potentially editing
	    if (thisProject == null && project.exists())
	    {
	        setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.projectExistsMessage"));
	        return false;
	    }

	    //  other Eclipse location checks
	    IStatus locationStatus = validateProjectLocation(project, projectLocation, projectName);
	    if (!locationStatus.isOK()) 
	    {
	        setErrorMessage(locationStatus.getMessage());
	        return false;
	    }
	    
	    // rootPath is where the project will end up: the custom location, or the initial parent
	    // path plus the project name.
	    IPath rootPath = projectLocation;
	    if (rootPath == null)
	        rootPath = getInitialProjectParentPath().append(getProjectName());
	   
	    
	    if (getFlexProjectWizard().isServerCompile())
	    {
	    	String mainAppFile = getFlexProjectWizard().getMainApplicationFilename();
	    	
	    	String errorStr = FlexUIUtils.validateFilename(mainAppFile, mxmlExtensionSet);
	    	
	    	if (errorStr != null)
	    	{
	    		setErrorMessage(errorStr);
	    		
	    		return false;
	    	}
            // Rejects a main file whose name differs only in case from an entry already in the
            // target folder, for example "Main.mxml" present when "main.mxml" is requested. An
            // exact match is allowed.
            IPath mainFilePath = rootPath.append(mainAppFile);
            File mainAppBuffer = mainFilePath.toFile();
            File parentMainFile = mainAppBuffer.getParentFile();
            if (parentMainFile.exists())
            {
                String[] mainAppParentContents = parentMainFile.list();
                for (int i = 0; i < mainAppParentContents.length; i++)
                {
                    String parentFilename = mainAppParentContents[i];
                    if (!parentFilename.equals(mainAppFile)
                            && parentFilename.equalsIgnoreCase(mainAppFile))
                    {
                        setErrorMessage(MessageFormat.format(
                                FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainFileExistsWrongCase"),
                                parentFilename));
                        return false;
                    }
                }
            }
	    }

	    // Only a warning: without server compile but with a server type set, an existing bin
	    // folder under the root is flagged, and the page still completes.
	    if (!getFlexProjectWizard().isServerCompile() &&
	    	getFlexProjectWizard().getServerConfiguration().getFlexServerType() != FlexServerType.NO_SERVER)
	    {
	        IPath binFolder = rootPath.append("bin");
	        File binFolderBuffer = binFolder.toFile();
	        if (binFolderBuffer.exists())
	        {
	            setMessage(
	                    MessageFormat.format(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.warnings.binDirWillBeOverwritten"), 
	                    new Object[] {"bin"}), IMessageProvider.WARNING);
	        }
	    }
	    
	    // A custom location outside the server root folder gets only a warning; the method still
	    // returns true below.
	    if (getFlexProjectWizard().isServerCompile())
	    {
	    	if (projectLocation != null)
	    	{
		    	IPath serverFolder = getFlexProjectWizard().getServerConfiguration().getServerRootFolder();
		    	
		    	if (! serverFolder.isPrefixOf(projectLocation))
		    	{
		    		setMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.projectNotInServer"), IMessageProvider.WARNING);
		    	}
	    	}
	    }
	    
        return true;
    }
    
    /**
     * Checks that the parent directory of the given file exists, and that it is
     * writable. If this is not true, recurses upward until nearest parent is
     * found.
     */
    /*package*/ boolean parentFileExists(File file)
    {
        if (file == null)
            return false;
        
        File parentFile = file.getParentFile();
        
        // Reaching the top of the path without an existing writable ancestor gives false. For
        // /a/b/c with /a/b missing and /a writable, the first call checks /a/b, recurses, checks
        // /a and returns true.
        if (parentFile == null)
            return false;
        
        if (parentFile.exists() && parentFile.canWrite())
            return true;
        
        return parentFileExists(parentFile);
    }
    
    /**
     * workspace.validateProjectLocation treats a null location as the default one, so a location
     * equal to workspace root plus name is turned into null before the call.
     */
    private IStatus validateProjectLocation(IProject project,
            IPath projectLocation, String projectName)
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IPath projectPath = workspace.getRoot().getLocation().append(projectName);
        
        if ((projectLocation != null) && (projectLocation.equals(projectPath)))
            projectLocation = null;
        
        return workspace.validateProjectLocation(project, projectLocation);
    }
    
    /**
     * Returns only a handle; the project may not exist, which is what validatePage tests with
     * exists().
     */
    private IProject createProjectHandle()
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        return workspace.getRoot().getProject(getProjectName());
    }

	public void setVisible(boolean visible)
	{
		// Refreshed before the page is shown, so the label reflects the server root set on an
		// earlier page.
		if (visible)
			this.updateServerLocationLabel();
		super.setVisible(visible);
	}
	
	private void updateServerLocationLabel()
	{
		if (serverPathLabel != null && !serverPathLabel.isDisposed())
		{
	    	serverPathLabel.setText(MessageFormat.format(
	    			FlexProjectUI.getString("FlexProjectSettingsPage.inFolderName"),
	    			getFlexProjectWizard().getServerConfiguration().getServerRootFolder().toOSString()));
	    	
	    	Composite parent = serverPathLabel.getParent();
	    	
	    	// Lays the parent out again because the new text can be longer or shorter than the old
	    	// one.
	    	if (parent != null && !parent.isDisposed())
	    		parent.layout();
		}
	}
}
