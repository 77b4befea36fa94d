/*
 * A wizard page where the user edits a new project's build paths through a properties pane, and
 * whose values are later copied into project settings. createControl gets a project from the
 * wizard, builds an AIR or Flex pane for it, and observes the pane so that changes refresh library
 * class lists, update the J2EE Java context root and revalidate the page. When the page is hidden,
 * setVisible saves the pane's values into fields, removes the wizard's project and revalidates the
 * other pages. When the page is shown again, it restores those values. applySettings and
 * applyLibrarySettings copy the final values into a settings description, and validatePage chains
 * server, settings, wizard, main-file and app ID checks.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.ISourcePathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.AbstractBuildPathsPropertiesPane;
import com.adobe.flexbuilder.project.ui.utils.AirBuildPathsPropertiesPane;
import com.adobe.flexbuilder.project.ui.utils.FlexBuildPathsPropertiesPane;
import com.adobe.flexbuilder.project.ui.utils.FlexUIUtils;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ProjectBuildPathsPage
    extends FlexBuilderWizardPage
{
    @Override
	public IWizardPage getNextPage ()
	{
		// Returning null gives this page no following page in the wizard.
		return null;
	}

    public ProjectBuildPathsPage(String pageName, boolean hasComponentSetControls)
    {
        super(pageName);
        
        this.fHasComponentSetControls = hasComponentSetControls;
    }

    public void createControl(Composite parent)
    {
        // The project is fetched before the pane is built, because both the pane's type and the
        // library flag depend on it.
        project = ((AbstractActionScriptProjectWizard) getWizard()).getActionScriptProject(true);
        
        isLibraryProject = project instanceof IFlexLibraryProject;
        
        // A pane left from an earlier call loses its observers and is disposed before it is
        // replaced, so old listeners cannot fire against the new pane.
        if (fPropertiesPane != null) {
            fPropertiesPane.deleteObservers();
            fPropertiesPane.dispose();
            fPropertiesPane = null;
        }
        
        fPropertiesPane = createBuildPathPropertyPane();
        
        fPropertiesPane.setFromWizard(true);
        fPropertiesPane.setHasComponentSetControls(fHasComponentSetControls);
        
        // The flag passed here is false for library projects.
        setControl(fPropertiesPane.createBuildPathsUI(parent, !isLibraryProject));
        
        fPropertiesPane.addObserver(new Observer() {
            
            @Override
            public void update(Observable o, Object arg)
            {                
                // The pane notifies with an Integer id that names which part changed. Every
                // notification ends by recomputing whether the page is complete.
                final Integer id = (Integer) arg;
                
                assert(project != null);
                
                // Class path edits in a library project have to refresh the list of classes that
                // can be included.
                if (id.equals(AbstractBuildPathsPropertiesPane.ID_CLASSPATH)
                    && project instanceof IFlexLibraryProject)
                {
                    if (project != null) {
                        ((AbstractActionScriptProjectWizard) getWizard()).setProjectDescription();
                    }
                    
                    // The user's include-class selection is saved before the refresh replaces the
                    // class list and restored after it, so the selection survives the refresh. It
                    // is then cleared, so setVisible does not apply it a second time.
                    fSaveClasses = fPropertiesPane.getIncludeClasses();
                    
                    IWorkspaceRunnable runnable = new IWorkspaceRunnable()
                    {
                        public void run(IProgressMonitor monitor) throws CoreException
                        {
                            ISourcePathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getSourcePathLinkUpdater();
                            
                            // The project's source path links are brought in line with the edited
                            // class path before the class list is rebuilt from it.
                            linkUpdater.updateSourcePathLinks(project, fPropertiesPane.getClassPath(), null);
                            
                            fPropertiesPane.setClassesInputNewClassPath(fPropertiesPane.getClassPath());
                            
                            fPropertiesPane.refreshClasses();
                            
                            fPropertiesPane.setIncludeClasses(fSaveClasses);
                            
                            fSaveClasses = null;
                        }
                    };
                    
                    try {
                        // Runs under the project's modify rule, with resource change notifications
                        // batched through AVOID_UPDATE. A CoreException is only logged, and the
                        // page is still revalidated below.
                        FlexWorkspaceRunner.run(runnable,
                                ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(project.getProject()),
                                IWorkspace.AVOID_UPDATE, null);
                    } catch(CoreException ce) {
                        FlexProjectCore.log(null, ce);
                    }
                }
                if (id.equals(AbstractBuildPathsPropertiesPane.ID_ROOT_URL)
                		&& getWizard() instanceof AbstractFlexProjectWizard)
                {
                	FlexServerConfiguration serverConfiguration = ((AbstractFlexProjectWizard) getWizard()).getServerConfiguration();
                	// For J2EE servers the Java context root follows the root URL's last path
                	// segment; for example, a root URL ending in "/myapp/" gives "myapp". An empty
                	// URL or segment leaves the current context root unchanged.
                	if(!"".equals(fPropertiesPane.getRootURL()) && serverConfiguration.getFlexServerType() == FlexServerType.J2EE_SERVER)
                	{
		                String context = fPropertiesPane.getRootURL() == null ? "" : new Path(fPropertiesPane.getRootURL()).lastSegment();
		                if(!"".equals(context))
		                {
		                	serverConfiguration.setJavaContextRoot(context);
		                }
                	}
                }
                
                setPageComplete(validatePage());
            }
        });
    }
    
    /**
     * AIR-based projects get the AIR pane; every other project gets the Flex pane.
     */
    private AbstractBuildPathsPropertiesPane createBuildPathPropertyPane()
    {
        // AIR based project
        if (project instanceof IAIRBasedProject)
        {
            return new AirBuildPathsPropertiesPane(getShell(), project);
        }
        
        // Flex based project
        return new FlexBuildPathsPropertiesPane(getShell(), project);
    }
    
    @Override
    public void setVisible(boolean visible)
    {
        // super.setVisible runs only once a control exists, but the save and restore logic below
        // runs either way.
        if (getControl() != null)
        {
            // If we have a control, then pass the set visible call to the parent.
            // But always do the custom logic.
            super.setVisible(visible);
        }
        
        // The project is fetched again each time, because hiding the page removes it and sets the
        // field to null.
        project = ((AbstractActionScriptProjectWizard) getWizard()).getActionScriptProject(true);
        
        if (visible)
        {
            if(fPropertiesPane != null)
                fPropertiesPane.setProject(project);
            
            // restore state
            if (fSaveClasses != null)
            {
                fPropertiesPane.setIncludeClasses(fSaveClasses);
                fSaveClasses = null;
            }
            
            if (fSaveResources != null)
            {
                fPropertiesPane.setIncludeResources(fSaveResources);
                fSaveResources = null;
            }
            
            if (getWizard() instanceof AbstractActionScriptProjectWizard) {
                // restore the settings saved when the page was last hidden
                if (flexProjectMainSrcFolder != null)
                    fPropertiesPane.setSourceFolderText(new Path(flexProjectMainSrcFolder));
                if (flexProjectMainAppFile != null)
                    fPropertiesPane.setMainApplicationText(new Path(flexProjectMainAppFile));
                if (flexProjectOutputFolderURL != null)
                    fPropertiesPane.setRootURLText(flexProjectOutputFolderURL);
                if (flexProjectSaveClasspath != null)
                    fPropertiesPane.setClassPath(flexProjectSaveClasspath, null);
                // The library path is restored only if it had changed on the last visit and the
                // project's useAIRConfig value still equals the one recorded then. Otherwise the
                // pane keeps its own library path.
                if (flexProjectSaveLibPath != null && saveUseAirConfig == project.getProjectSettings().useAIRConfig())
                {
                    fPropertiesPane.setLibPath(flexProjectSaveLibPath, flexProjectSaveLibSource);
                    fPropertiesPane.setLibDefaultLinkType(flexProjectSaveLibDefaultLinkType);
                }
                if (saveAirAppId != null)
                	fPropertiesPane.setAppID(saveAirAppId);
            }
        }
        else
        {
            
            // This is called when we change pages.
            // This typically is to save the data from the previous page.
            if ( getWizard() instanceof AbstractActionScriptProjectWizard
                && fPropertiesPane != null)
            {
                flexProjectMainSrcFolder = fPropertiesPane.getPersistenceSourceFolder(); 
                flexProjectMainAppFile = fPropertiesPane.getPersistenceMainApplicationFile();
                flexProjectOutputFolderURL = fPropertiesPane.getPersistenceRootURL();
                saveAirAppId = fPropertiesPane.getAppID();
                flexProjectSaveClasspath = fPropertiesPane.getClassPath();
                // Null records that the library path was unchanged, so the next showing does not
                // overwrite the pane's value.
                if(fPropertiesPane.hasLibraryPathChanged())
                    flexProjectSaveLibPath = fPropertiesPane.getLibraryPath();
                else
                    flexProjectSaveLibPath = null;
                flexProjectSaveLibSource = fPropertiesPane.getSourcePath();
                flexProjectSaveLibDefaultLinkType = fPropertiesPane.getDefaultLinkType();
                saveUseAirConfig = project.getProjectSettings().useAIRConfig();
            }
            
            // The include selections are kept even after the project is removed, so
            // applyLibrarySettings can still use them.
            fSaveClasses = fPropertiesPane.getIncludeClasses();
            fSaveResources = fPropertiesPane.getIncludeResources();
            
            // Remove the project.
            ((AbstractActionScriptProjectWizard)getWizard()).removeProject();
            
            // re-validate the project location page
            if (getWizard() instanceof AbstractFlexProjectWizard)
            {
                // Leaving this page can change what the location page accepts, so that page and
                // the page now current are both revalidated.
                IProjectLocationPage page = ((AbstractFlexProjectWizard) getWizard()).getProjectLocationPage();
                page.doValidatePage();
            }
            
            if(getWizard().getContainer() != null)
            {
                IWizardPage page = getWizard().getContainer().getCurrentPage();
                if(page != null && page instanceof FlexBuilderWizardPage)
                {
                    ((FlexBuilderWizardPage)page).doValidatePage();
                }
            }   
            
            project = null;
            
            reset();
        }
    }

    /**
     * Clears all messages, then returns false at the first error. Warnings and information stay on
     * the page but leave it complete.
     */
    protected boolean validatePage()
    {
        AbstractActionScriptProjectWizard wizard = (AbstractActionScriptProjectWizard) getWizard();
        IMutableActionScriptProjectSettings settings = wizard.createProjectSettings();

        // Reset messages
        setErrorMessage(null);
        setMessage(null, IMessageProvider.ERROR);
		setMessage(null, IMessageProvider.WARNING);
		setMessage(null, IMessageProvider.INFORMATION);
     
        if (getWizard() instanceof AbstractFlexProjectWizard) {
        	// an ASP server project without IIS needs a source folder
	        AbstractFlexProjectWizard wiz = (AbstractFlexProjectWizard) getWizard();
	        FlexServerType type = wiz.getServerConfiguration().getFlexServerType();
	        boolean asp = wiz.getServerConfiguration().getAspProjectType();
	        
	        // An ASP_SERVER project that does not use IIS must have a non-empty source folder.
	        if( type == FlexServerType.ASP_SERVER && !asp && (fPropertiesPane.getSourceFolder() == null || fPropertiesPane.getSourceFolder().isEmpty()))
	        {
	        	this.setErrorMessage(FlexProjectUI.getString("BuildPathsPropertyPage.sourceFolder.asp.serverDevelopment.empty"));
            	return false;
	        }
	        else if(fPropertiesPane.getRootURL() != null)
	        {	
		        String currentUrlValue = fPropertiesPane.getRootURL();
	        	// A non-null root URL must pass the manager's URL check.
	        	if (!FlexProjectManager.validateURL(currentUrlValue))
	            {
		            this.setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.phpUrl"));
		            return false;
	            }
	        }
        }
        
        // Do standard validation.
        // This covers basic settings paths.
        IStatus status = settings.validate(false);
        // Only ERROR severity stops validation. A warning's message is shown and the checks go on.
        if (!status.isOK())
        {
            setMessage(status.getMessage(), getMessageType(status));
            if (status.getSeverity() == IStatus.ERROR)
            {
                return false;
            }
        }

        // Any additional custom validation from the wizard should be here.
        // Skipped for Flex project wizards.
        if (!(wizard instanceof AbstractFlexProjectWizard) && (status.isOK() || status.getSeverity() != IStatus.ERROR))
        {
            status = wizard.validate();
        }

        if (!status.isOK())
        {
            setMessage(status.getMessage(), getMessageType(status));

            // Break out if we have an error.
            if (status.getSeverity() == IStatus.ERROR)
            {
                return false;
            }
        }

        // Check for the main application if not a library project
        if (!(isLibraryProject))
        {
            IPath mainAppFilePath = fPropertiesPane.getMainApplicationFile();
            // The main application's file name is checked against the project's valid extensions.
            // A missing path is passed on as a null name.
            String errorStr = FlexUIUtils.validateFilename(
                (mainAppFilePath == null) ? null : mainAppFilePath.lastSegment(),
                project.getValidApplicationExtensions());

            if ( errorStr != null )
            {
                setErrorMessage(errorStr);
                return false;
            }
        }
        
    	// App ID errors block the page. App ID warnings are shown, but the page stays complete.
    	if(fPropertiesPane.getAppID() != null)
    	{
    		String message = AppXMLCreator.validateAppIDForErrors(fPropertiesPane.getAppID());
            if (message != null)
            {
                setErrorMessage(message);
                return false;
            }
        
            message =  AppXMLCreator.validateAppIDForWarnings(fPropertiesPane.getAppID()); 
            if(message != null)
            {
                setMessage(message, IMessageProvider.WARNING);
            }
    	}
        return true;
    }

    public void applySettings(IMutableActionScriptProjectSettings description)
    {
        // If the page was never created, the description keeps its current values.
        if (fPropertiesPane != null) {
        	//set class path
            description.setSourcePath(fPropertiesPane.getClassPath());

            //set library path
            description.setLibraryPath(fPropertiesPane.getLibraryPath());
            
            // set default link type
            description.setDefaultLinkType(fPropertiesPane.getDefaultLinkType());
            
            // set source attachment path
            description.setSourceAttachmentPaths(fPropertiesPane.getSourcePath());
            
            // set output folder
            fPropertiesPane.updateOutputFolder(description);

            // set root url
            description.setRootURL(fPropertiesPane.getRootURL());

            // set source folder
            description.setMainSourceFolder(fPropertiesPane.getSourceFolder());

            // additional compile properties
            description.setAdditionalCompilerArgs(fPropertiesPane.getAdditionalCompilerArgs());

            if (!isLibraryProject)
            {
                // set main application file
                description.setMainApplicationPath(fPropertiesPane.getMainApplicationFile());        
                // The application list is set to a single entry: the main application file.
                description.setApplicationPaths(new IPath[] {fPropertiesPane.getMainApplicationFile()});
                
                //set verify swf option
                description.setVerifyDigests(fPropertiesPane.isVerifyDigests());

                //set auto ordering option
                description.setAutoRSLOrdering(fPropertiesPane.isAutoRSLOrdering());
                
                description.setUseDebugRSLSwfs(fPropertiesPane.isUseLocalDebugRSLSwf());
                
                // check if mx only and if MX only - set theme to mx theme
                if(fPropertiesPane.getIsMXOnly())
                    fPropertiesPane.setThemeToHalo(description);
            }
        }
    }
    
    public void applyLibrarySettings(IMutableFlexLibraryProjectSettings description)
    {
        if (fPropertiesPane != null) {
            // set include classes and resources
            // in some cases, there is no project when we are applying library settings.
            // then use the saved settings instead of the fPropertiesPane values.
            if (project == null && fSaveClasses != null)
            {
                description.setIncludeClasses(fSaveClasses);
                description.setIncludeFiles(fSaveResources);
            }
            else
            {
                description.setIncludeClasses(fPropertiesPane.getIncludeClasses());
                description.setIncludeFiles(fPropertiesPane.getIncludeResources());
            }
            description.setIncludeAllClasses(fPropertiesPane.getIncludeAllClasses());
        }
    }

    public String getAppID()
    {
        // Returns null before the pane exists.
        return fPropertiesPane==null? null : fPropertiesPane.getAppID();
    }
    
    @Override
    public void dispose()
    {
    	if(fPropertiesPane != null)
        {
            // Observers are removed before the pane is disposed, so no notification reaches this
            // page while it is torn down.
            fPropertiesPane.deleteObservers();
    		fPropertiesPane.dispose();
        }
        super.dispose();
    }
    
    public String getPageName()
    {
        return FlexProjectUI.getString("NewProjectWizardBuildPathsPage.pageInfo.name"); //$NON-NLS-1$
    }
    
    public void setHasComponentSetControls(boolean hasControls)
    {
        // Changing the flag discards the saved library path, so the next showing keeps the pane's
        // own library path.
        if (fHasComponentSetControls != hasControls)
        {
            fHasComponentSetControls = hasControls;
            flexProjectSaveLibPath = null;
        }
        
    }
    
    private AbstractBuildPathsPropertiesPane fPropertiesPane;
    private IActionScriptProject project;
    /**
     * Non-null only between saving a selection and restoring it.
     */
    private String[] fSaveClasses = null;
    private Map<IPath, IPath> fSaveResources = null;
    private boolean isLibraryProject;
    private IClassPathEntry[] flexProjectSaveClasspath;
    /**
     * Null when the library path was unchanged at the last hide.
     */
    private IClassPathEntry[] flexProjectSaveLibPath;
    private IClassPathEntry[] flexProjectSaveLibSource;
    private int flexProjectSaveLibDefaultLinkType;
    private String flexProjectMainSrcFolder;
    private String flexProjectMainAppFile;
    private String flexProjectOutputFolderURL;
    private String saveAirAppId;
    /**
     * The useAIRConfig value in effect when the library path was saved. It is compared on restore.
     */
    private boolean saveUseAirConfig;
    private boolean fHasComponentSetControls;
    
}
