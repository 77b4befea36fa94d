/*
 * Drives the new Flex project wizard. It adds location, server-options and build-paths pages, and
 * hands canFinish, createProject and performFinish to the FlexStrategy that buildFinishHelper
 * installs. createFlexProjectSettings is the central step: on each call it builds a fresh settings
 * object from the base settings, the shared serverConfiguration, the LCDS/BlazeDS flags and
 * whichever pages have been created. Validation, main-file lookup, project creation and the finish
 * steps each call it again instead of keeping a result. For J2EE projects the strategy wraps the
 * inherited finish with an LCDS/BlazeDS copy before it and a WTP setup after it, each run through
 * the wizard container.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexProjectStatusManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.dotnet.DotNetUtils;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.INewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.utils.FlexUIUtils;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.ui.MXMLNameValidator;
import com.adobe.flexide.nativelibs.Headlights;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

@SuppressWarnings("restriction")
public abstract class AbstractFlexProjectWizard extends AbstractActionScriptProjectWizard implements INewFlexFileWizard {
    /**
     * Server choices shared by the pages and the strategy; createFlexProjectSettings reads it, and
     * canFinishBasedOnLocationAndServerSettings may fill in its output folder.
     */
    protected FlexServerConfiguration serverConfiguration = new FlexServerConfiguration(true);
    protected FlexProjectServerOptionsPage serverOptionsPage;
    protected ProjectBuildPathsPage buildPathsPage;
    protected String mainApplicationFilename;
    private boolean useLcds;
    private boolean useBlazeDs;
    /**
     * Index recorded by setServerTypeSelected and returned unchanged by getServerTypeSelected;
     * nothing in this class derives from it.
     */
    private int serverTypeSelected;
    /**
     * While true, createFlexProjectSettings applies the project location page even when the server
     * options page is the current page.
     */
    private boolean isCreatingProject;

	/**
	 * Finish logic for Flex projects; the wizard's canFinish, createProject and performFinish all
	 * delegate here, and createBaseFlexProjectSettings casts finishHelper to this type.
	 */
	public class FlexStrategy extends AbstractActionScriptProjectWizard.AbstractActionScriptStrategy {
		@Override
		public boolean canFinish() {
			// Until the build paths page has built its control its completeness cannot be judged,
			// so the decision falls back to the location and server pages.
			if (getBuildPathsPage() == null || getBuildPathsPage().getControl() == null)
			{		
				return canFinishBasedOnLocationAndServerSettings();
			}
			
			
			if (getProjectLocationPage().isPageComplete() &&  getBuildPathsPage().isPageComplete())
				return true;
			
			return false;
		}
		
		protected boolean canFinishBasedOnLocationAndServerSettings()
		{
			// The first branch applies only while the location page is shown; otherwise both the
			// location and server pages must report complete.
			if (getProjectLocationPage().getControl() != null && 
					getProjectLocationPage().getControl().isVisible() && 
					getProjectLocationPage().isPageComplete())
			{
				// Accepted when no server is chosen and the server page was never built, or when
				// the server page exists and is complete.
				if ((FlexServerType.NO_SERVER == getServerConfiguration().getFlexServerType() && getServerOptionsPage().getControl() == null) ||
					(getServerOptionsPage().getControl() != null && getServerOptionsPage().isPageComplete()))
				{
					// Side effect of the check: a missing output folder defaults to the relative
					// path bin-debug, so later settings building sees a folder.
					if (serverConfiguration.getFlexOutputFolder() == null) {
						serverConfiguration.setFlexOutputFolder(new Path("bin-debug")); //$NON-NLS-1$
					}
					return true;
				}
				return false;   
			}
			else if (getProjectLocationPage().isPageComplete() && getServerOptionsPage().isPageComplete()) {
				return true;
			}
			return false;		
		}

	    @Override
	    protected IMutableFlexProjectSettings createProjectSettings()
	    {
			// Base description only, from the name, location and server type;
			// createFlexProjectSettings layers everything else on top.
			return FlexProjectManager.createFlexProjectDescription(getProjectName(), getProjectLocation(), false, serverConfiguration.getFlexServerType());
	    }
	    
		@Override
		protected boolean createProject(IProgressMonitor monitor)
		{
	        // Full settings, including page values, are built fresh here; the project field holds
	        // the result, and a CoreException is logged and reported as false.
	        IMutableFlexProjectSettings flexSettings = createFlexProjectSettings();

	        try
	        {
				project = FlexProjectManager.createFlexProject(flexSettings, false, monitor);
				return true;
	        }
	        catch (CoreException e)
	        {
	        	FlexBuilderProjectUI.log("Failed to create Flex project.", e); //$NON-NLS-1$
	        	return false;
	        }
		}
	    
		@Override
		protected boolean runAfterProjectCreationEffects()
		{
			return super.runAfterProjectCreationEffects();
		}

		@Override
		public boolean performFinish()
		{
	        // Built once and captured by both runnables, so the LCDS copy and the WTP step see the
	        // same settings object.
	        final IMutableFlexProjectSettings settings = createFlexProjectSettings();

	        boolean isJ2EEProject = getServerConfiguration().getFlexServerType() == FlexServerType.J2EE_SERVER;
	        
			// The LCDS/BlazeDS files are copied only for J2EE projects, before the inherited
			// finish creates the project.
			if(isJ2EEProject && (useLcds() || useBlazeDs())) {
				IRunnableWithProgress op = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							monitor.beginTask(FlexProjectUI.getString("wizard.wtp.deployFlexWar"), 1); //$NON-NLS-1$

							// Destination is the configured Java source path resolved under the
							// current project location.
							File javaSrc = getCurrentProjectLocation().append(getServerConfiguration().getJavaSrc()).toFile();
							FlexProject.copyLcds(settings, false, true, javaSrc);

						} finally {
							monitor.done();
						}
					}
				};
				try {
					// Runs in a forked thread and cannot be cancelled; a failure is logged and
					// shown in an error dialog, and the wizard stays open.
					getContainer().run(true, false, op);
				} catch (InvocationTargetException e) {
					FlexBuilderProjectUI.log(FlexProjectUI.getString("AbstractFlexProjectWizard.ErrorOnPerformFinish"), e); //$NON-NLS-1$
					MessageDialog.openError(getShell(), FlexProjectUI.getString("wizard.wtp.error.MessageDialogLabelError"), e.getMessage()); //$NON-NLS-1$
					return false;
				} catch (InterruptedException e) {
					// An interruption is only logged and the finish continues.
					FlexBuilderProjectUI.log(FlexProjectUI.getString("AbstractFlexProjectWizard.ErrorOnPerformFinish"), e); //$NON-NLS-1$
				}
			}
			
			// The inherited finish performs the actual project creation; the WTP step below runs
			// only if it succeeds.
			boolean ret = super.performFinish();

			if(ret && isJ2EEProject)
			{
				final FlexServerConfiguration serverConfiguration = getServerConfiguration();
				final IProject pr = project.getProject();
		        final FlexProjectWtpHelper wtp = new FlexProjectWtpHelper();
			
				IRunnableWithProgress op2 = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							// A CoreException is wrapped so that the container rethrows it as an
							// InvocationTargetException, which is handled below.
							wtp.performFinish(pr, settings, serverConfiguration, monitor, isNewProject());
						} catch (CoreException e) {
							throw new InvocationTargetException(e);
						} finally {
							monitor.done();
						}
					}
				};
				try {
					getContainer().run(true, false, op2);
				} catch (InvocationTargetException e) {
					FlexBuilderProjectUI.log(FlexProjectUI.getString("AbstractFlexProjectWizard.ErrorOnPerformFinish"), e); //$NON-NLS-1$
					// A WTP failure returns false even though the project has already been created
					// by the inherited finish.
					reportError(e);
					return false;
				} catch (InterruptedException e) {
					FlexBuilderProjectUI.log(FlexProjectUI.getString("AbstractFlexProjectWizard.ErrorOnPerformFinish"), e); //$NON-NLS-1$
				}
			}
			return ret;
		}
	}




	public AbstractFlexProjectWizard(boolean hasPageInfoSection)
	{
		super(FlexProjectUI.getString("NewFlexProjectWizard.wizardTitle"), hasPageInfoSection);	//$NON-NLS-1$
	}
	
    protected String getHelpID()
    {
        return "com.adobe.flexbuilder.help.NewFlexProjectWizard"; //$NON-NLS-1$
    }
	
    public FlexProjectServerOptionsPage getServerOptionsPage()
    {
    	return serverOptionsPage;
    }
    
    public ProjectBuildPathsPage getBuildPathsPage()
    {
    	return buildPathsPage;
    }

	/**
	 * Pages appear in the order they are added: location, server options, then build paths.
	 */
	@Override
    public void addPages()
    {
    	super.addPages();
    	addProjectLocationPage(createProjectLocationPage());
    	addServerOptionsPage(createServerOptionsPage());
    	addBuildPathsPage(createBuildPathsPage());
    	
    	setDefaultPageImageDescriptor(getWizardImageDescriptor());
    }
    
    protected IProjectLocationPage createProjectLocationPage()
    {
    	return new ProjectLocationPage("mainPage"); //$NON-NLS-1$
    }
    
    /**
     * Keeps the page in a field as well, since the strategy and createFlexProjectSettings read it
     * through getServerOptionsPage.
     */
    protected void addServerOptionsPage(FlexProjectServerOptionsPage page)
    {
    	serverOptionsPage = page;
    	addPage(serverOptionsPage);
    }
    
    protected FlexProjectServerOptionsPage createServerOptionsPage()
    {
    	return new FlexProjectServerOptionsPage("FlexProjectServerOptions"); //$NON-NLS-1$
    }
    
    protected void addBuildPathsPage(ProjectBuildPathsPage page)
    {
    	buildPathsPage = page;
    	// The description is a formatted string with the Flex label inserted as its single
    	// argument.
    	buildPathsPage.setTitle(FlexProjectUI.getString("wizard.createFlexProjectTitle")); //$NON-NLS-1$
        buildPathsPage.setDescription(FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription", new Object[] {FlexProjectUI.getString("NewProjectWizardBuildPathsPage.flex")})); //$NON-NLS-1$ //$NON-NLS-2$
    	addPage(buildPathsPage);
    }
    
    protected ProjectBuildPathsPage createBuildPathsPage()
    {
    	return new ProjectBuildPathsPage("buildPathsPage", true); //$NON-NLS-1$
    }
    
    protected ImageDescriptor getWizardImageDescriptor()
    {
    	return FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewFlexProject_64x64.png"); //$NON-NLS-1$
    }

    @Override
    protected void resetPages()
    {
    	super.resetPages();
        // The server page is reset without a null check, whereas the build paths page may not have
        // been built yet.
        getServerOptionsPage().reset();
        if (buildPathsPage != null)
        {
        	buildPathsPage.reset();
        }
    }

	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		
		// Carbon specific - re-arrange the order of the wizard buttons.
		if ("carbon".equals(SWT.getPlatform())) { //$NON-NLS-1$
	        // On Carbon only, inside the dialog's button bar, the second child composite's middle
	        // button is moved to the end of its sibling order. This happens only when the
	        // composite holds exactly three buttons.
	        IWizardContainer container = getContainer();
	        if (container instanceof WizardDialog)
	        {
	        	Control buttonBar = ((WizardDialog)container).buttonBar;
	        	if (buttonBar instanceof Composite) {
	        		Control[] barButtons = ((Composite)buttonBar).getChildren();
	        		if (barButtons.length > 1) {
	        			if (barButtons[1] instanceof Composite) {
	        				Control[] buttons = ((Composite)barButtons[1]).getChildren();
	        				if (buttons.length == 3) {
	        					buttons[1].moveBelow(null);
	        				}
	        			}
	        		}
	        	}
	        }
		}
	}
    
    public FlexServerConfiguration getServerConfiguration()
    {
    	return serverConfiguration;
    }
    
    /**
     * For server types other than none and J2EE, the output goes to the server root plus the
     * project name unless the project already sits under that root. Example: root /srv/www,
     * project /ws/App, name App gives /srv/www/App; with no root set it gives /ws/App/App. Every
     * other case gives <project location>/bin-debug.
     */
    public IPath getDefaultOutputLocationAbs(String projectName)
    {
    	IPath projectLocation = getProjectLocation(projectName);
    	IPath serverRoot = getServerConfiguration().getServerRootFolder();
    	if (getServerConfiguration().getFlexServerType() != FlexServerType.NO_SERVER && getServerConfiguration().getFlexServerType() != FlexServerType.J2EE_SERVER &&
    		(serverRoot == null || !serverRoot.isPrefixOf(projectLocation)))
    	{
    		if (serverRoot == null)
    		{
    			serverRoot = projectLocation;
    		}
    		return serverRoot.append(projectName == null ? "" : projectName); //$NON-NLS-1$
    	}
    	return projectLocation.append("bin-debug"); //$NON-NLS-1$
    }
    
    /**
     * Falls back to the default parent path, plus the name when one is given, until the location
     * page has supplied a location.
     */
    protected IPath getProjectLocation(String projectName)
    {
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
    
    public IPath getDefaultProjectParentPath()
    {
    	return FlexProjectCore.getDefaultProjectLocation();
    }
    
	public String getMainApplicationFilename() {
		return mainApplicationFilename;
	}

	/**
	 * Adds .mxml only when the name has no dot at all: Main becomes Main.mxml, while Main.as and
	 * a.b are kept as given.
	 */
	public void setMainApplicationFilename(String mainApplicationPath) {
		this.mainApplicationFilename = mainApplicationPath;
		if (mainApplicationFilename.indexOf(".") < 0){ //$NON-NLS-1$
			mainApplicationFilename += ".mxml"; //$NON-NLS-1$
		}
	}
		
	@Override
	public boolean canFinish()
	{
		return finishHelper.canFinish();
	}
	
	@Override
	protected boolean createProject(IProgressMonitor monitor)
	{
		try
		{
			// The flag is set only for the duration of the delegated creation and is cleared even
			// if creation throws.
			isCreatingProject = true;
			return finishHelper.createProject(monitor);
		}
		finally
		{
			isCreatingProject = false;
		}
	}
	
	@Override
	public IMutableActionScriptProjectSettings createProjectSettings()
	{
		return createFlexProjectSettings();
	}

	/**
	 * Single-entry extension set passed to FlexUIUtils.validateFilename when checking the default
	 * main file name.
	 */
	private static HashSet<String> mxmlExtensionSet = new HashSet<String>(1);
	
	static
	{
		mxmlExtensionSet.add(".mxml"); //$NON-NLS-1$
	}
	
    public IMutableFlexProjectSettings createFlexProjectSettings()
    {

        // Starts from the strategy's base description, so the name, location and server type are
        // already set before the steps below.
        IMutableFlexProjectSettings settings = createBaseFlexProjectSettings();

        FlexServerType serverType = getServerConfiguration().getFlexServerType();
        // Feature bits, ASP type and output folder are applied only when the server configuration
        // reports itself valid.
        if (serverConfiguration.isValid())
        {

            // server feature bits
            int features = 0; 
            // The flags combine by OR: BlazeDS alone gives 4, LCDS alone gives 6, LCDS plus
            // BlazeDS still gives 6, and LCDS with a ColdFusion server gives 14.
            if (this.useBlazeDs())
                features |= 4; 
            if (this.useLcds()) 
                features |= 6; 
            if (serverType == FlexServerType.CF_SERVER)
                features |= 8; 
            settings.setServerFeatures(features); 

        	if (serverType == FlexServerType.ASP_SERVER)
        	{
	            settings.setAspProjectType(serverConfiguration.getAspProjectType());
        	}
        	
            if (serverConfiguration.getFlexOutputFolder() != null)
            {
                // Path variables are resolved only to test whether the folder is absolute; the
                // unresolved folder is what gets stored.
                IPath resolvedOutputFolder = PathVariableResolver.resolvePath(serverConfiguration.getFlexOutputFolder(), settings);
                if (settings.hasServer())
                {
                    // For J2EE the configured folder is stored as is; for other servers and for no
                    // server, an absolute folder is stored together with bin-debug as the second
                    // argument.
                    if (serverType == FlexServerType.J2EE_SERVER)
                    {
                        if (serverConfiguration.getFlexOutputFolder() != null)
                        {
                            settings.setOutputFolder(serverConfiguration.getFlexOutputFolder());
                        } else
                        {
                            settings.setOutputFolder(new Path("bin-debug")); //$NON-NLS-1$
                        }
                    } else if (resolvedOutputFolder.isAbsolute())
                    {
                        settings.setOutputFolder(serverConfiguration.getFlexOutputFolder(), "bin-debug"); //$NON-NLS-1$
                    } else
                    {
                        settings.setOutputFolder(serverConfiguration.getFlexOutputFolder());
                    }

                } else
                {
                    if (resolvedOutputFolder != null && resolvedOutputFolder.isAbsolute())
                        settings.setOutputFolder(serverConfiguration.getFlexOutputFolder(), "bin-debug"); //$NON-NLS-1$
                    else
                        settings.setOutputFolder(serverConfiguration.getFlexOutputFolder());
                }
            }
        }

			// The source folder name depends only on the server type.
			settings.setMainSourceFolder(new Path(getDefaultSourceFolderName()));

        if (serverConfiguration.isValid() && serverType == FlexServerType.ASP_SERVER) 
        {                
            // When the ASP project type flag is true the server root, URL and context root are
            // copied; when false the root URL is built from the .NET default URL, the project name
            // and the output folder.
            if (serverConfiguration.getAspProjectType())  
            {                
            	settings.setServerRoot(serverConfiguration.getServerRootFolder());
            	settings.setServerRootURL(serverConfiguration.getServerRootURL());
 				settings.setServerContextRoot(serverConfiguration.getServerContextRoot());
            }                
            else               
            {          
                settings.setRootURL(DotNetUtils.getDefaultUrl() + this.getProjectName() + "/" + serverConfiguration.getFlexOutputFolder().toOSString()); //$NON-NLS-1$
            }               
        }
                
        // The location page's values are applied during creation, or whenever the server options
        // page is not the current page.
        if (getProjectLocationPage() != null && (isCreatingProject || !getServerOptionsPage().isCurrentPage()))
        {
        	getProjectLocationPage().applySettings(settings);
        }
        
        // Once the build paths page exists for a new project, it decides the main application;
        // otherwise a default name is derived.
        if (isNewProject() && buildPathsPage.getControl() != null)
        {
        	buildPathsPage.applySettings(settings);
        }
        else
        {
            // set the main application
            // we start with a default based on the project name, but if the name isn't a valid mxml name, we'll use 'Main.mxml' instead 
        	String defaultFilename = getProjectName() + ".mxml"; //$NON-NLS-1$
        	// Example: project Foo gives Foo.mxml; if the filename check or the MXML name check
        	// returns an error message, Main.mxml is used instead.
        	String errorStr = FlexUIUtils.validateFilename(defaultFilename, mxmlExtensionSet);
        	
        	// if valid, also run mxml name validation
        	if (errorStr == null)
        	{
        		errorStr = MXMLNameValidator.validateFileName(defaultFilename);
        	}
        	
        	if (errorStr != null)
        	{
        		defaultFilename = "Main.mxml"; //$NON-NLS-1$
        	}
        	
	        IPath mainMxml = new Path(defaultFilename);
	        settings.setMainApplicationPath(mainMxml);
	        // The main file is also the only entry in the application list.
	        settings.setApplicationPaths(new IPath[] { mainMxml });
        }

        if (serverConfiguration.isValid())
        {
			// Only save the server root folder for the server types that use it.

        	if (settings.getFlexServerType() == FlexServerType.ENTERPRISE_SERVER || serverType == FlexServerType.CF_SERVER ||      
	            serverType == FlexServerType.PHP_SERVER || serverType == FlexServerType.JSP_SERVER || 
	            serverType == FlexServerType.CF_NO_REMOTE_SERVER) 
	        {     
				// Server root, URL and context root are stored only for Enterprise, ColdFusion,
				// PHP, JSP and ColdFusion-without-remoting projects; a null context root is stored
				// as an empty string.
				if (serverConfiguration.getCFRootFolder() != null)
				{
					settings.setCFRootFolder(serverConfiguration.getCFRootFolder().toString());
				}
		
				settings.setServerRoot(serverConfiguration.getServerRootFolder());
				settings.setServerRootURL(serverConfiguration.getServerRootURL());
		        settings.setServerContextRoot(serverConfiguration.getServerContextRoot() != null ? serverConfiguration.getServerContextRoot() : ""); //$NON-NLS-1$
	        }
	        
			if (serverType == FlexServerType.J2EE_SERVER) {
				// With WTP LCDS, the compiler is pointed at the services config under the content
				// directory's WEB-INF/flex and given the SDK's locale, producing arguments of the
				// form -services "<path>" -locale <locale>.
				if(serverConfiguration.getWtpUseLcds()){
					settings.setServerRoot(serverConfiguration.getServerRootFolder());
					String compilerArguments = ""; //$NON-NLS-1$
					compilerArguments += "-services \""; //$NON-NLS-1$
					
					compilerArguments += getCurrentProjectLocation().append(
							serverConfiguration.getJavaContentDirectory() + "//WEB-INF//flex//services-config.xml").toPortableString(); //$NON-NLS-1$
					
					compilerArguments +="\" ";  //$NON-NLS-1$
					compilerArguments +="-locale "; //$NON-NLS-1$
					compilerArguments +=	settings.getFlexSDK().getFlexLocale();
	
					settings.setAdditionalCompilerArgs(compilerArguments);
					settings.setFlexWarLocation(serverConfiguration.getFlexWarLocation());
				}

				settings.setServerRootURL(serverConfiguration.getServerRootURL());
		        // The J2EE context root is always stored with a leading slash.
		        settings.setServerContextRoot("/" + serverConfiguration.getServerContextRoot()); //$NON-NLS-1$
				
		        if(!serverConfiguration.getWtpUseLcds())
		        {
		            //non-lcds case
		    		settings.setRootURL(serverConfiguration.getServerRootURL().toExternalForm());
		        }
			}
        }
        
        // Generate accessible SWFs according to the SDK's (or AIR's) default.
		IFlexSDK sdk = settings.getFlexSDK();
		if(sdk != null)
		{
	        // When the SDK is known, accessible-SWF generation follows the AIR default if the
	        // settings use the AIR config, and the SDK's own default otherwise.
	        if (settings.useAIRConfig())
	            settings.setGenerateAccessibleSWF(getAirDefaultGenerateAccessibleSwf(sdk));
	        else
	        	settings.setGenerateAccessibleSWF(sdk.getDefaultGenerateAccessibleSwf());
		}        
        return settings;
    }
    
    private String getDefaultSourceFolderName()
    {
    	return FlexProjectManager.getDefaultSourceFolderName(getServerConfiguration().getFlexServerType());
    }
    
    protected IMutableFlexProjectSettings createBaseFlexProjectSettings()
    {
    	// Works only while buildFinishHelper has installed a FlexStrategy or a subclass; any other
    	// helper makes this cast fail.
    	return ((FlexStrategy)finishHelper).createProjectSettings();
    }
    
    @Override
	protected void runSetProjectDescription(IProgressMonitor monitor)
	throws CoreException
	{
    	super.runSetProjectDescription(monitor);
        // After the inherited description is set, freshly built Flex settings are applied on top
        // of it.
        project.setProjectDescription(createFlexProjectSettings(), monitor);
	}
    
	@Override
	protected boolean runAfterProjectCreationEffects()
	{
		return finishHelper.runAfterProjectCreationEffects();
	}
    
    /**
     * This validates only the project settings, NOT the project location page or any other relevant values
     * 
     * @return The settings status
     */
    @Override
    public IStatus validate()
    {
        // Builds the whole settings object again on every call, so the result reflects the pages'
        // current state.
        IMutableFlexProjectSettings flexSettings = createFlexProjectSettings();
        return flexSettings.validate();
    }
    
	@Override
	public String getMainFileName()
	{
        IMutableFlexProjectSettings settings = createFlexProjectSettings();
		// Derived from a fresh settings build, so it follows the build paths page once that page
		// exists, and the project-name default before then.
		return settings.getMainApplicationPath().toOSString();
	}

	@Override
	@SuppressWarnings("deprecation") 
	public IFile getMainFile() 
    {
        // Returns null until an ActionScript project exists; the main file is resolved inside the
        // project's main source container.
        IActionScriptProject project = getActionScriptProject(false);
        if (project == null)
            return null;

        return project.getMainSourceContainer().getFile(new Path(getMainFileName()));
    }
    
    public String getMainAppID()
    {
        // get the id from the page
        String id = buildPathsPage.getAppID();
        // The page's ID takes precedence; only without one is an ID generated from the main file
        // name.
        if (id == null)
        {
            // if there is no id from the page, generate one from the main file name
            id = AppXMLCreator.generateAppID(getMainFileName());
        }

        return id;
    }
    
	@Override
    public boolean performFinish()
	{
		// set the flag to indicate an in-progress project creation
		isCreatingProject = true;
		
		// The status manager is notified after the delegated finish whether it succeeded or not.
		boolean returnValue = finishHelper.performFinish();
		
		FlexProjectStatusManager.onProjectCreationFinish(project);
		
		return returnValue;
	}

	@Override
	protected void LogHeadlights()
	{
		// Usage data is recorded only when logging is enabled and a log handle is available.
		if (Headlights.isAdobePIPEnabled() && (Headlights.AdobePIPGetLogHandle() != 0))
		{
			int groupDataId = Headlights.UTNewDataGroup("BuilderSpecific", "", "CreateNewProject", null, 0);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			Headlights.UTAddToGroup(groupDataId, "DeploymentType", getProjectType()); //$NON-NLS-1$
			
			// The multi-platform check comes first, so such a project reports FlexMobile even if
			// it is also a Flex project.
			if (project instanceof IMultiPlatformProject)
			{
				Headlights.UTAddToGroup(groupDataId, "ProjectType", "FlexMobile"); //$NON-NLS-1$ //$NON-NLS-2$
				
				String buildTargets[] = project.getProjectSettings().getBuildTargets();			
				MultiPlatformManager manager = MultiPlatformManager.getManager();
				StringBuilder strBuidler = new StringBuilder();
				if (manager != null)
				{
					// Target names are joined with a trailing semicolon, so targets A and B are
					// logged as A;B;.
					for(int i = 0; i < buildTargets.length; i++)
					{
						String platformId = ActionscriptBuildTargetSettingsHelper.getPlatformIdFromCombinedKey(buildTargets[i]);
						strBuidler.append(manager.getPlatformByID(platformId).getName());
						strBuidler.append(';');
					}
					Headlights.UTAddToGroup(groupDataId, "MobileTargetType", strBuidler.toString()); //$NON-NLS-1$
				}
			}
			else if (project instanceof IFlexProject)
			{
				Headlights.UTAddToGroup(groupDataId, "ProjectType", "Flex"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (project instanceof IFlexLibraryProject)
			{
				Headlights.UTAddToGroup(groupDataId, "ProjectType", "Library"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// SDK version
			Headlights.UTAddToGroup(groupDataId, "SDKVersion", project.getProjectSettings().getFlexSDK().getVersion().toString()); //$NON-NLS-1$
			Headlights.UTAddToGroup(groupDataId, "SDKBuild", Integer.toString(project.getProjectSettings().getFlexSDK().getBuild())); //$NON-NLS-1$
			Headlights.UTAddToGroup(groupDataId, "ServerType", ((FlexProjectSettings) project.getProjectSettings()).getFlexServerType().toString()); //$NON-NLS-1$
			Headlights.UTAddToGroup(groupDataId, "ComponentSet", (project.isSDK4MXOnlyProject() ? "MXOnly" : "All")); //$NON-NLS-1$
	    }
	}

	public void setUseLcds(boolean enabled) {
		useLcds = enabled;
	}
	
	public boolean useLcds() {
		return useLcds;
	}
	
	public void setUseBlazeDs(boolean enabled) {
		useBlazeDs = enabled;
	}

	public boolean useBlazeDs() {
		return useBlazeDs;
	}
	
	public void setServerTypeSelected(int selectionIndex)
	{
		serverTypeSelected = selectionIndex;
	}

	public int getServerTypeSelected()
	{
		return serverTypeSelected;
	}

    @Override
    protected void buildFinishHelper()
    {
        // Installs the strategy that canFinish, createProject, performFinish and
        // createBaseFlexProjectSettings all rely on.
        finishHelper = new FlexStrategy();
    }
	
	public boolean isNewFlexNature()
	{
		return false;
	}
    
    public boolean hasOutputFolderControls()
    {
    	return true;
    }
    
	@Override
	protected IFlexSDKFilter getFlexSDKFilter()
	{
		return ActionScriptProjectSettings.FLEX_SDK_FILTER;
	}
}
