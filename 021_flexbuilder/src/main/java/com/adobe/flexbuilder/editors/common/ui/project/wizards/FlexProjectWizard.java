package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.common.ui.project.utils.FlexUIUtils;
import com.adobe.flexbuilder.editors.common.ui.wizards.INewFlexFileWizard;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wizard to create a new Flex project, optionally configured to use an
 * application server.
 */
public class FlexProjectWizard extends AbstractActionScriptProjectWizard implements INewFlexFileWizard
{
	// the page the user can make the decision wether or not to use an app server. If none, this page is skipped
	protected FlexProjectAskUseServerPage askServerPage;

	// the page to specify info about a Flex DataServices server. 
	protected FlexProjectServerSetupPage fdsServerSetupPage;

	// the page to specify info about a Flex ColdFusion server. 
	protected FlexProjectServerSetupPage cfServerSetupPage;

	// Flex Build Paths Page
	protected ProjectBuildPathsPage buildPathsPage;
	
	// configuration of the flex build process
	protected FlexServerConfiguration serverConfiguration = new FlexServerConfiguration();
	
	// Name of the file to use as the main application entry point
	protected String mainApplicationFilename;
	
    // Constructor for class.
    public FlexProjectWizard()
    {
    	super(FlexProjectUI.getString("NewFlexProjectWizard.wizardTitle")); //$NON-NLS-1$
    }
    
	protected String getHelpID()
	{
		return "com.adobe.flexbuilder.help.NewFlexProjectWizard"; //$NON-NLS-1$
	}

    /**
     * @return the buildPathsPage
     */
    public ProjectBuildPathsPage getBuildPathsPage()
    {
        return buildPathsPage;
    }
    
    /**
     * get the server setup page that is visible right now.
     * @return FlexProjectServerSetupPage - visible setupPage, or null if the server type has none
     */
    public FlexProjectServerSetupPage getServerSetupPage()
    {
        // Returns null for any server type other than CF_SERVER or ENTERPRISE_SERVER, so callers
        // that dereference the result must already have ruled out NO_SERVER.
        if ( getServerConfiguration().getFlexServerType() == FlexServerType.CF_SERVER )
        {
            return cfServerSetupPage;
        }
        if ( getServerConfiguration().getFlexServerType() == FlexServerType.ENTERPRISE_SERVER )
        {
            return fdsServerSetupPage;        	
        }
        return null;
    }
    
	/**
	 * Adds the pages.
	 */
	public void addPages()
	{
        // The server pages are added before the location page and the build paths page, and that
        // order fixes the wizard's page sequence.
        askServerPage = new FlexProjectAskUseServerPage(
	            "FlexProjectAskUseServerPage"); //$NON-NLS-1$
		addPage(askServerPage);

        fdsServerSetupPage = new FlexProjectFDSServerSetupPage(
	            "FlexProjectFDSServerSetupPage"); //$NON-NLS-1$
		addPage(fdsServerSetupPage);
		
		cfServerSetupPage = new FlexProjectCFServerSetupPage(
	            "FlexProjectCFServerSetupPage"); //$NON-NLS-1$
		addPage(cfServerSetupPage);

		FlexProjectLocationPage projLocPage = new FlexProjectLocationPage("FlexProjectLocationPage");  //$NON-NLS-1$
		
		addProjectLocationPage(projLocPage);
		
		
		buildPathsPage = new ProjectBuildPathsPage("buildPathsPage"); //$NON-NLS-1$
		
		buildPathsPage.setTitle(FlexProjectUI.getString("wizard.createFlexProjectTitle")); //$NON-NLS-1$
	    buildPathsPage.setDescription(
	    		FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription", //$NON-NLS-1$
	    		new Object[] { FlexProjectUI.getString("NewProjectWizardBuildPathsPage.flex") }));  //$NON-NLS-1$
	    addPage(buildPathsPage);

		setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewFlexProject_48x48.png"));		 //$NON-NLS-1$
	}	
	
	// resets the state of each page to its initail state. Used when the project is
	// removed, so that we can go back to the initial page that is visible
	protected void resetPages()
	{
        // Each page goes back to its initial state so that the wizard can show its first visible
        // page again once the project has been removed.
        fdsServerSetupPage.reset();
        cfServerSetupPage.reset();
        getProjectLocationPage().reset();
        buildPathsPage.reset();
	}

    /** {@inheritDoc} */
    public void createPageControls(Composite pageContainer)
    {
        super.createPageControls(pageContainer);
        // on carbon, move the second button of the button bar to the end
        if ("carbon".equals(SWT.getPlatform())) {
        	IWizardContainer container = getContainer();
        	if (container instanceof WizardDialog) {
        		Control buttonBar = ((WizardDialog) container).buttonBar;
        		if (buttonBar instanceof Composite) {
        			Control[] barButtons = ((Composite)buttonBar).getChildren();
					if (barButtons.length > 1 && barButtons[1] instanceof Composite) {
						Control[] buttons = ((Composite)barButtons[1]).getChildren();
						if (buttons.length == 3) {
							buttons[1].moveBelow(null);
						}
					}
        		}
        	}
        }
    }
	/**
	 * @return FlexServerConfiguration
	 * Gets the server we should use with the flex project 
	 */
	public FlexServerConfiguration getServerConfiguration()
	{
		return serverConfiguration;		
	}

	/**
	 * With a server other than CF_SERVER whose root folder does not contain the project location,
	 * output goes to serverRoot/projectName; otherwise it goes to projectLocation/bin.
	 */
	public IPath getDefaultOutputLocation(String projectName)
	{
	    IPath projectLocation = getProjectLocation(projectName); 
	    
	    if (getServerConfiguration().getFlexServerType() != FlexServerType.NO_SERVER
	    		&& getServerConfiguration().getFlexServerType() != FlexServerType.CF_SERVER
	    		&& !getServerConfiguration().getServerRootFolder().isPrefixOf(projectLocation))
	    {
			// A null project name appends an empty segment, which leaves the server root itself as
			// the output location.
			return getServerConfiguration().getServerRootFolder().append(projectName == null ? "" : projectName); //$NON-NLS-1$
	    }
	    else
		{
			return projectLocation.append("bin");  //$NON-NLS-1$
		}
	}
	
	protected IPath getProjectLocation(String projectName)
	{
	    // Uses the location the user chose; when there is none, it falls back to the default
	    // parent path, with the project name appended if one is given.
	    IPath projectLocation = getProjectLocation();
	    if (projectLocation == null)
	    {
	    	if (projectName == null)
	    	{
	    		projectLocation = getDefaultProjectParentPath();
	    	}
	    	else
	    	{
	    		projectLocation = getDefaultProjectParentPath().append(projectName);
	    	}
	    }
	    return projectLocation;
	}

	protected IPath getDefaultOutputPath(String projectName)
	{
		 return makeRelativeOutputPath(getDefaultOutputLocation(projectName), projectName);
	}
	
	// makes an absolute output path relative to the server root or the project location
	protected IPath makeRelativeOutputPath(IPath outputPath, String projectName)
	{
	    // Relative paths are returned unchanged; only absolute paths are rebased.
	    IPath path = outputPath;
	
	    if (path.isAbsolute())
	    {
	        IPath relativeToPath;
	        
	        // Unlike getDefaultOutputLocation, this test does not exclude CF_SERVER, so a CF
	        // project outside the server root is made relative to the server root.
	        if (serverConfiguration.getFlexServerType() != FlexServerType.NO_SERVER		            	
	        	&& !getServerConfiguration().getServerRootFolder().isPrefixOf(getProjectLocation(projectName)))
	        {
	            relativeToPath = getServerConfiguration().getServerRootFolder();
	        }
	        else
	        {
	        	relativeToPath = getProjectLocation();
	
	        	if (relativeToPath == null)
	        	{
	        		if (getProjectName() == null)
	        		{
	        			relativeToPath = getDefaultProjectParentPath();
	        		}
	        		else
	        		{
	        			relativeToPath = getDefaultProjectParentPath().append(getProjectName());
	        		}
	        	}
	        }
	        
	        path = PathUtils.absoluteToRelative(path, relativeToPath);
	    }
	    
	    return path;
	}
	
	public IPath getDefaultProjectParentPath()
	{
		// Server-compiled projects live under the server root folder by default, and all others
		// live in the default workspace location.
		if (isServerCompile())
		{
			return getServerConfiguration().getServerRootFolder();
		}
		else
		{
			return FlexProjectCore.getDefaultProjectLocation();
		}
	}   
	
	/*
	 * True if a server is used and the SWF file is not built locally.
	 */
	public boolean isServerCompile()
	{
		FlexServerConfiguration config = getServerConfiguration();
		
		// A server must be configured and local SWF building must be off; NO_SERVER is never a
		// server compile.
		if (config.getFlexServerType() != FlexServerType.NO_SERVER
			&& !config.isBuildSWFFile())
		{
			return true;
		}
		
		return false; 
	}
	
    // We return the application to use here, but the location is determined
    // by the project location as chosen by the user.
    /**
     * @return String
     */
    public String getMainApplicationFilename()
	{
		return mainApplicationFilename;
	}

    /**
     * Sets the main application file name, appending ".mxml" if it has no extension.
     * @param mainApplicationPath
     */
    public void setMainApplicationFilename(String mainApplicationPath)
	{
		this.mainApplicationFilename = mainApplicationPath;
		// Any dot anywhere counts as an extension, so "app.v2" stays as it is and "main" becomes
		// "main.mxml"; a null argument throws.
		if ( mainApplicationFilename.indexOf(".") < 0 ) { //$NON-NLS-1$
			mainApplicationFilename = mainApplicationFilename + ".mxml"; //$NON-NLS-1$
		}
	}
	
	public boolean canFinish()
	{
		FlexServerType flexServerType = getServerConfiguration().getFlexServerType();
		
		// If we are standalone flex, we need the regular pages completed, and then the
		// project will be standalone flex.
		if (flexServerType == FlexServerType.NO_SERVER)
		{
			if ((getProjectLocationPage().isPageComplete()) && (buildPathsPage.isPageComplete()))
			{
				return true;
			}
			return false;
		}
		else if (flexServerType == FlexServerType.STANDARD_SERVER)
		{
			// if we are using an server, we need all the pages complete.
			if ((getServerSetupPage().isPageComplete()) && (getProjectLocationPage().isPageComplete()) && (buildPathsPage.isPageComplete()))
			{
				return true;
			}
			return false;
		}
		else // we are going to use a server. So the the only complete pages we need is project location and server page.
		if ((getServerSetupPage().isPageComplete()) && (getProjectLocationPage().isPageComplete()))
		{
			return true;
		}
		return false;
	}

    protected boolean createProject(IProgressMonitor monitor)
    {
        // creates the new project using the information set up in the
        // pages of the wizard
        IMutableFlexProjectSettings flexSettings = createFlexProjectSettings();
        
        try
        {
            // On failure the error is logged and false is returned rather than rethrown, so the
            // caller only sees a boolean result.
            project = FlexProjectManager.createFlexProject(flexSettings, false, monitor);        
        }
        catch (CoreException e)
        {
            // error creating flex project
            CommonPlugin.log("Failed to create Flex project.", e); //$NON-NLS-1$
            return false;
        }
        
        return true;
    }
    
    
   public IMutableActionScriptProjectSettings createProjectSettings()
    {
        return createFlexProjectSettings();
    }

	/**
	 * The only extension accepted when the default main file name derived from the project name is
	 * validated.
	 */
	private static HashSet mxmlExtensionSet = new HashSet(1); 
	
	static
	{
		mxmlExtensionSet.add(".mxml");  //$NON-NLS-1$
	}


    public IMutableFlexProjectSettings createFlexProjectSettings()
    {
		IMutableFlexProjectSettings settings = createBaseFlexProjectSettings();
		FlexServerType serverType = serverConfiguration.getFlexServerType();
	
		// When compiling locally, the output and main file come from the build paths page if its
		// control exists, otherwise from defaults.
		if (!isServerCompile())	// if we are compiling locally, use the output folder and build paths settings
		{

	    	if (serverType != FlexServerType.NO_SERVER)
		    {
				// With a server, the output folder is the project-relative "bin", while the
				// absolute location below may point into the server root.
				settings.setOutputFolder(new Path("bin")); //$NON-NLS-1$
		    }	
	    	else
	    	{
	    		settings.setOutputFolder(this.getDefaultOutputPath(getProjectName()));	
	    	}
			
	    	if (serverType != FlexServerType.NO_SERVER)
		    {
	    		settings.setOutputFolderLocation(getDefaultOutputLocation(getProjectName()));
		    }
		    
	    	if (buildPathsPage.getControl() != null)
	    	{
		    	buildPathsPage.applySettings(settings);
	    	}
	    	else
	    	{
				// Used when the build paths page was never shown: "Foo" becomes "Foo.mxml", and
				// "main.mxml" is used if that name does not validate.
				String defaultFilename = getProjectName() + ".mxml";  //$NON-NLS-1$
				
				String errorStr = FlexUIUtils.validateFilename(defaultFilename, mxmlExtensionSet);
				
				if (errorStr != null)
				{
					defaultFilename = "main.mxml";  //$NON-NLS-1$
				}
				
	    		IPath mainMxml = new Path(defaultFilename);
		
	    		settings.setMainApplicationPath(mainMxml);
	    		settings.setApplicationPaths(new IPath[] {mainMxml});    		
	    	}
		}
		else
		{
		    // For a server compile the main file comes from setMainApplicationFilename; a null
		    // value here throws when the Path is built.
		    IPath mainMxml = new Path(getMainApplicationFilename());
    
		    settings.setMainApplicationPath(mainMxml);
		    settings.setApplicationPaths(new IPath[] {mainMxml});
        }

	    // Server root, URL and context root are copied only when a server is used.
	    if (settings.getFlexServerType() != FlexServerType.NO_SERVER)
	    {
			settings.setServerRoot(serverConfiguration.getServerRootFolder());
			settings.setServerRootURL(serverConfiguration.getServerRootURL());
			settings.setServerContextRoot(serverConfiguration.getServerContextRoot());
	    }	    
	    
        return settings;
    }

	protected IMutableFlexProjectSettings createBaseFlexProjectSettings()
	{
		return 
			FlexProjectManager.createFlexProjectDescription(getProjectName(), getProjectLocation(),
					false, serverConfiguration.getFlexServerType(), serverConfiguration.isBuildSWFFile());
	}	    

	protected void runSetProjectDescription(IProgressMonitor monitor) throws CoreException
	{
		super.runSetProjectDescription(monitor);
		
		// Applies the freshly built Flex settings after the base description is set, so the latest
		// page values win.
		project.setProjectDescription(this.createFlexProjectSettings(), monitor);
	}	    
	private IStatus createStatus(String message, int severity)
    {
        return new Status(severity, FlexProjectCore.getDefault().getBundle().getSymbolicName(),
            43, message, null);
    }
    
    public IStatus validate()
    {
        IMutableFlexProjectSettings flexSettings = createFlexProjectSettings();
        
        IStatus status = flexSettings.validate();
        
        // The bin warning applies only when a server is used and the SWF is built locally, because
        // that is the case where output goes to the project's bin.
        if (status.isOK() && !isServerCompile())	
        {
        	if (flexSettings.getFlexServerType() != FlexServerType.NO_SERVER) 
	        {	
		        IPath root = getCurrentProjectLocation(); 
		        if (root == null) 
		        {
		            root = getDefaultProjectParentPath().append(flexSettings.getProjectName()); 
		        }
		        
		        IPath binLoc = root.append("bin"); //$NON-NLS-1$
		        
		        File binFile = binLoc.toFile(); 
				// An existing bin directory produces a warning in place of the settings status;
				// the directory is not removed here.
				if (binFile.exists()) 
				{         
		    		return createStatus(
		    	               MessageFormat.format(
		    	                  FlexProjectUI.getString("wizard.FlexProjectSettingsPage.warnings.binDirWillBeOverwritten"), //$NON-NLS-1$
		    	                  new Object[] {"bin"}), //$NON-NLS-1$
		    	               IStatus.WARNING); 
		        }	
	        } 
        }
        return status;
    }

	public String getMainFileName() {
		// Builds a whole new settings object on each call just to read the main application path.
		IMutableFlexProjectSettings settings = createFlexProjectSettings();  
		
		String path = settings.getMainApplicationPath().toOSString();
		
		return path;
	}

    public IPath getMainFilePath() {
        IActionScriptProject project = getActionScriptProject(false);
        
        // Returns null when the wizard has no ActionScript project yet.
        if (project == null)
        {
            return null;
        }
        
        return project.getSourceContainer().getFile(new Path(getMainFileName())).getLocation(); 
    }
    
}
