/*
 * Wizard page that edits the build paths of the project being created: it wraps a build paths
 * properties pane and turns the pane's changes into page validation and project settings.
 * createControl asks the wizard for the project, builds a pane that matches the project type and
 * subscribes to its change notifications. A classpath change in a library project rebuilds the
 * source path links and the class list inside a workspace operation, and a root URL change can set
 * the server's context root. setVisible copies pane values into fields and discards the wizard's
 * project when the page is hidden, then restores them when it is shown. applySettings and
 * applyLibrarySettings copy the pane values, or the saved ones, into settings objects that the
 * wizard supplies.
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

public class ProjectBuildPathsPage extends FlexBuilderWizardPage
{
    private AbstractBuildPathsPropertiesPane fPropertiesPane;
    private IActionScriptProject project;
    /**
     * Include-class selection held while the pane is hidden or its class list is being rebuilt;
     * null means no selection is waiting to be reapplied.
     */
    private String[] fSaveClasses = null;
    /**
     * Include-resource map captured on hide and consumed, then reset to null, on the next show.
     */
    private Map<IPath,IPath> fSaveResources = null;
    /**
     * Set in createControl; decides whether the main application controls are shown, validated and
     * applied.
     */
    private boolean isLibraryProject;
    
    // Values saved from the pane when the page is hidden and restored
    // when the page is shown again.
    private IClassPathEntry[] flexProjectSaveClasspath;
    private IClassPathEntry[] flexProjectSaveLibPath;
    private IClassPathEntry[] flexProjectSaveLibSource;
    /**
     * Restored only together with the saved library path, under the same condition.
     */
    private int flexProjectSaveLibDefaultLinkType;
    
    private String flexProjectMainSrcFolder;
    private String flexProjectMainAppFile;
    private String flexProjectOutputFolderURL;
    private String saveAirAppId;
    /**
     * useAIRConfig value at hide time; the saved library path is restored only if the project
     * still reports the same value.
     */
    private boolean saveUseAirConfig;
    
    /**
     * Passed to the pane when it is created; changing it through the setter drops the saved
     * library path.
     */
    private boolean fHasComponentSetControls;
    
    public IWizardPage getNextPage()
    {
    	// Returning null gives this page no successor, so it is the last page the wizard can move
    	// to.
    	return null;
    }
    
	public ProjectBuildPathsPage(String pageName, boolean hasComponentSetControls)
	{
		super(pageName);
        fHasComponentSetControls = hasComponentSetControls;
	}
	
	public void createControl(Composite parent)
	{
        // The project must be fetched before the pane is built, because
        // createBuildPathPropertyPane picks the pane class from its type and hands it to the
        // constructor.
        project = 
	        ((AbstractActionScriptProjectWizard)getWizard()).getActionScriptProject(true);
        
        isLibraryProject = project instanceof IFlexLibraryProject;
        
        // When the control is created again, the old pane loses its observers and is disposed, so
        // it can no longer send updates into this page.
        if (fPropertiesPane != null)
        {
        	fPropertiesPane.deleteObservers();
        	fPropertiesPane.dispose();
        	fPropertiesPane = null;
        }
        
        fPropertiesPane = createBuildPathPropertyPane();
        fPropertiesPane.setFromWizard(true);

        fPropertiesPane.setHasComponentSetControls(fHasComponentSetControls);
        
        //set our control, passing through true if the project is not
        // a library project.
        setControl(fPropertiesPane.
                createBuildPathsUI(parent, !isLibraryProject));
        
        // Every notification argument must be an Integer section id from the pane, or the cast
        // fails; each notification ends by revalidating the page.
        fPropertiesPane.addObserver(new Observer()
		{
			public void update(Observable o, Object arg)
			{
				final Integer id = (Integer) arg;
				assert (project != null);
				if (id.equals(AbstractBuildPathsPropertiesPane.ID_CLASSPATH) &&
				    (project instanceof IFlexLibraryProject))
				{
                    if (project != null)
                    {
    				    ((AbstractActionScriptProjectWizard) getWizard()).setProjectDescription();
                    }
					
					// The checked classes are read before the class list is rebuilt, so the user's
					// selection can be put back after refreshClasses replaces the list.
					fSaveClasses = fPropertiesPane.getIncludeClasses();

					// Order matters: links are updated for the new classpath first, then the
					// chooser gets that classpath, refreshes, gets the saved selection back and
					// clears it, so setVisible does not apply it a second time.
					IWorkspaceRunnable runnable = new IWorkspaceRunnable()
					{
						public void run(IProgressMonitor monitor) throws CoreException
						{
						    ISourcePathLinkUpdater linkUpdater =
						    	FlexProjectCore.getDefault().getSourcePathLinkUpdater();
						    
						    linkUpdater.updateSourcePathLinks(project,
						    		fPropertiesPane.getClassPath (), null);

						    fPropertiesPane.setClassesInputNewClassPath(fPropertiesPane.getClassPath());
						    fPropertiesPane.refreshClasses();
							fPropertiesPane.setIncludeClasses(fSaveClasses);
							fSaveClasses = null;
						}
					};
					
					try
					{
						// Runs under the project's modify rule with AVOID_UPDATE and no progress
						// monitor; a CoreException is only logged, and the page is still
						// revalidated below.
						FlexWorkspaceRunner.run(runnable,
								ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(project.getProject()),
								IWorkspace.AVOID_UPDATE, null);
					}
					catch (CoreException e)
					{
						FlexProjectCore.log(null, e);
					}
			
				}    // ID_CLASSPATH
				
				  if (id.equals(AbstractBuildPathsPropertiesPane.ID_ROOT_URL)) 
                  {
				     // Need to update java context root if changed
                      if (getWizard() instanceof AbstractFlexProjectWizard)
                      {
                           FlexServerConfiguration serverConfiguration =
                            ((AbstractFlexProjectWizard)getWizard()).getServerConfiguration();
                           if (!"".equals(fPropertiesPane.getRootURL()) && 
                               serverConfiguration.getFlexServerType() == FlexServerType.J2EE_SERVER) 
                           {
                               // A null URL yields an empty context, and an empty context leaves
                               // the configured root unchanged.
                               String context = fPropertiesPane.getRootURL() == null ? "" : 
                                new Path(fPropertiesPane.getRootURL()).lastSegment();
                               if (!"".equals(context)) 
                               {
                                   serverConfiguration.setJavaContextRoot(context);   
                               }
                           }
                      }
				  }
				
				setPageComplete(validatePage());
				
			} // update()
		}); // addObserver
		
	} // createControl()

    /**
     * Returns a new build path properties pane, chosen by the type of
     * project we are creating.
     */
    private AbstractBuildPathsPropertiesPane createBuildPathPropertyPane() 
    {
        // Projects of type IAIRBasedProject get the AIR pane; every other project gets the Flex
        // pane.
        if (project instanceof IAIRBasedProject) 
        {
            return new AirBuildPathsPropertiesPane(getShell(), project);
        }
        else 
        {
            return new FlexBuildPathsPropertiesPane(getShell(), project);
        }
    }
    
	/**
	 * @see WizardPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible)
	{
        // super.setVisible is skipped until createControl has set a control.
        if (getControl() != null)
        {
            super.setVisible(visible);
        }
        
	    // Fetched again on every visibility change, because hiding the page calls removeProject on
	    // the wizard.
	    project = ((AbstractActionScriptProjectWizard)getWizard()).getActionScriptProject(true);

        if (visible)
		{

            if (fPropertiesPane != null)
            {
                // set the project on the property pane to make sure changes
                // to the library path are recognized by this page.
                fPropertiesPane.setProject(project);                
            }
            
    		// Include lists saved on hide are applied once and then cleared.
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

		    if (getWizard() instanceof AbstractActionScriptProjectWizard)
		    {
                // Each value is restored only if a previous hide captured it, so the first show
                // keeps the pane's defaults.
                if (flexProjectMainSrcFolder != null)
                    fPropertiesPane.setSourceFolderText(new Path(flexProjectMainSrcFolder));
                if (flexProjectMainAppFile != null)
    		        fPropertiesPane.setMainApplicationText(new Path(flexProjectMainAppFile));
                if (flexProjectOutputFolderURL != null)
    		        fPropertiesPane.setRootURLText(flexProjectOutputFolderURL);
		        if (flexProjectSaveClasspath != null)
		            fPropertiesPane.setClassPath(flexProjectSaveClasspath, null);
                
                // in case the AIR project setting is changed by the user.
                if (flexProjectSaveLibPath != null && 
                        saveUseAirConfig == project.getProjectSettings().useAIRConfig())
                {
		            fPropertiesPane.setLibPath(flexProjectSaveLibPath,
		                    flexProjectSaveLibSource);
                    fPropertiesPane.setLibDefaultLinkType(flexProjectSaveLibDefaultLinkType);
                }
                
                if (saveAirAppId != null)
                {
                    fPropertiesPane.setAppID(saveAirAppId);
                }
		    }
		}
		else
		{
			// Captures the pane state before the project is discarded, since reset below clears
			// the UI.
			if (getWizard() instanceof AbstractActionScriptProjectWizard &&
			    fPropertiesPane != null)
			{
			    flexProjectMainSrcFolder = fPropertiesPane.getPersistenceSourceFolder();
			    flexProjectMainAppFile = fPropertiesPane.getPersistenceMainApplicationFile();
			    flexProjectOutputFolderURL = fPropertiesPane.getPersistenceRootURL();
                saveAirAppId = fPropertiesPane.getAppID();
                flexProjectSaveClasspath = fPropertiesPane.getClassPath();
                
                // A library path is kept only if the user changed it; null makes the next show
                // keep the pane's own library path.
                if (fPropertiesPane.hasLibraryPathChanged())
                {
                    flexProjectSaveLibPath = fPropertiesPane.getLibraryPath();
                }
                else
                {
                    flexProjectSaveLibPath = null;
                }
                
                flexProjectSaveLibSource = fPropertiesPane.getSourcePath();
                flexProjectSaveLibDefaultLinkType = fPropertiesPane.getDefaultLinkType();
                saveUseAirConfig = project.getProjectSettings().useAIRConfig();
			}
            
            fSaveClasses = fPropertiesPane.getIncludeClasses();
            fSaveResources = fPropertiesPane.getIncludeResources();
            
            // Discard the wizard's project; it is fetched again when the
            // page is shown.
            ((AbstractActionScriptProjectWizard)getWizard()).removeProject();
            
            // Force page validation after project destroyed
            if (getWizard() instanceof AbstractFlexProjectWizard)
            {
                IProjectLocationPage page = ((AbstractFlexProjectWizard) getWizard()).getProjectLocationPage();
                page.doValidatePage();
            }
            
            if (getWizard().getContainer() != null)
            {
                // When the page is hidden, the container's current page is the one being navigated
                // to, and it is asked to check itself again.
                IWizardPage currentPage = getWizard().getContainer().getCurrentPage();
                if (currentPage != null &&
                    currentPage instanceof FlexBuilderWizardPage)
                {
                    ((FlexBuilderWizardPage)currentPage).doValidatePage();
                }
            }
            
            // clear our cached project
			project = null; 
            
            // clear out our UI in case the settings are changed
            // while we are hidden.
            this.reset();            
		}

	}

	/**
	 * Checks run in a fixed order, and the first error ends the check with false; warnings and
	 * information from a status stay shown, though a later message can replace them.
	 */
	protected boolean validatePage()
	{
		AbstractActionScriptProjectWizard wizard =
			(AbstractActionScriptProjectWizard)getWizard();
		// A fresh settings object is built from the wizard on every call.
		IMutableActionScriptProjectSettings settings = 
			wizard.createProjectSettings();

		// All message levels are cleared first so that no message from an earlier run stays on
		// screen.
		setErrorMessage(null);
		setMessage(null, IMessageProvider.ERROR);
		setMessage(null, IMessageProvider.WARNING);
		setMessage(null, IMessageProvider.INFORMATION);
        


    	if (getWizard() instanceof AbstractFlexProjectWizard)
		{
    	    final AbstractFlexProjectWizard wiz = 
    	            (AbstractFlexProjectWizard)getWizard();
		    FlexServerType type = wiz.getServerConfiguration().getFlexServerType();
		    boolean asp = wiz.getServerConfiguration().getAspProjectType();
	
		    // An ASP server type whose ASP project type flag is false needs a non-empty source
		    // folder.
		    if (type == FlexServerType.ASP_SERVER && 
		        !asp &&
		        (fPropertiesPane.getSourceFolder() == null || fPropertiesPane.getSourceFolder().isEmpty()))
		    {
	            setErrorMessage(FlexProjectUI.getString("BuildPathsPropertyPage.sourceFolder.asp.serverDevelopment.empty"));
	            return false;
		    }
            
            // A null root URL skips the URL format check.
            if (fPropertiesPane.getRootURL() != null)
            {
                if (!FlexProjectManager.validateURL(fPropertiesPane.getRootURL()))
                {
                    setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.phpUrl"));
                    return false;
                }
            }
		}
        
		// Only an ERROR status stops the check; a lower severity is shown and checking goes on.
		IStatus status = settings.validate(false);
		if (!status.isOK())
		{
			setMessage(status.getMessage(), getMessageType(status));
			if (status.getSeverity() == IStatus.ERROR)
				return false;
		}
		// The wizard-level validate runs only for wizards that are not AbstractFlexProjectWizard.
		if (!(wizard instanceof AbstractFlexProjectWizard) && (status.isOK() || status.getSeverity() != IStatus.ERROR))
		{
			status = wizard.validate();
			if (!status.isOK())
			{
				setMessage(status.getMessage(), getMessageType(status));
				if (status.getSeverity() == IStatus.ERROR)
					return false;
			}
		}
        
        //IStatus:OK with all other pages and status, we then run
        // a validation on the filename so that invalid file names
        // cause the page to be incomplete.
            
        //libraries do not have these properties so this only applies to 
        //non-lib projects.
        if (!isLibraryProject)
        {
            // The main application file name is checked against the project's valid extensions; a
            // null path passes a null name to the check.
            IPath mainAppFilePath = fPropertiesPane.getMainApplicationFile();
            
    	    String errorStr =
    	        FlexUIUtils.validateFilename(mainAppFilePath == null ? null : mainAppFilePath.lastSegment(), 
    	                project.getValidApplicationExtensions());
        
            if (errorStr != null)
            {
                setErrorMessage(errorStr);
                return false;
            }
        }
        // The app ID check runs only when the pane reports an ID; an error fails the page, but a
        // warning only sets a message and the page stays complete.
        if (fPropertiesPane.getAppID() != null)
        {
            // AIR error and warnings: errors take precedence
            String message = AppXMLCreator.validateAppIDForErrors(fPropertiesPane.getAppID());
            if (message != null)
            {
                setErrorMessage(message);
                return false;                
            }
            
            // warnings
            message = AppXMLCreator.validateAppIDForWarnings(fPropertiesPane.getAppID());
            if (message != null)
            {
                setMessage(message, IMessageProvider.WARNING);
            }
        }
        
		return true;
	}
	
	/**
	 * Applies the build path settings from the pane to the description.
	 */
	public void applySettings(IMutableActionScriptProjectSettings description)
	{
		// With no pane, the description is left unchanged.
		if (fPropertiesPane != null)
		{
			description.setSourcePath(fPropertiesPane.getClassPath ());
			description.setLibraryPath(fPropertiesPane.getLibraryPath());
			description.setDefaultLinkType(fPropertiesPane.getDefaultLinkType());
			description.setSourceAttachmentPaths(fPropertiesPane.getSourcePath());
			// The pane writes the output folder into the description itself.
			fPropertiesPane.updateOutputFolder(description);
			description.setRootURL(fPropertiesPane.getRootURL());
			description.setMainSourceFolder(fPropertiesPane.getSourceFolder());
			description.setAdditionalCompilerArgs(fPropertiesPane.getAdditionalCompilerArgs());
			if (!isLibraryProject)
			{
				description.setMainApplicationPath(fPropertiesPane.getMainApplicationFile());
				// The application path list holds just the main application file.
				description.setApplicationPaths(new IPath[]{fPropertiesPane.getMainApplicationFile()});
				description.setVerifyDigests(fPropertiesPane.isVerifyDigests());
				description.setAutoRSLOrdering(fPropertiesPane.isAutoRSLOrdering());
				description.setUseDebugRSLSwfs(fPropertiesPane.isUseLocalDebugRSLSwf());
				// When the pane reports MX only, it sets the theme on the description.
				if (fPropertiesPane.getIsMXOnly ()) fPropertiesPane.setThemeToHalo(description);
			}
		}
	}
	
	public void applyLibrarySettings(IMutableFlexLibraryProjectSettings description)
	{
        if (fPropertiesPane != null)
        {
            // A null project with saved classes means the page was hidden and its pane reset, so
            // the lists captured on hide are used instead of the pane's.
            if (project == null &&
            	fSaveClasses != null)
            {
				description.setIncludeClasses(fSaveClasses);
				description.setIncludeFiles(fSaveResources);
            }
            else
            {
				description.setIncludeClasses(fPropertiesPane.getIncludeClasses());
				description.setIncludeFiles(fPropertiesPane.getIncludeResources());
            }
			// Include-all is read from the pane in both branches.
			description.setIncludeAllClasses(fPropertiesPane.getIncludeAllClasses());
        }
	}
	
	/**
	 * Returns the AIR app ID if entered, or null if there is no properties pane.
	 */
	public String getAppID()
	{
	    return fPropertiesPane == null ? null : fPropertiesPane.getAppID();
	}
	
	/**
	 * @see IWizardPage#dispose()
	 */
    public void dispose()
    {
		// Observers are removed before disposal so the disposed pane cannot send updates back to
		// this page.
		if(fPropertiesPane != null) {
			fPropertiesPane.deleteObservers();
			fPropertiesPane.dispose();
		}
        
        super.dispose();
    }

    /**
	 * @see FlexBuilderWizardPage#getPageName()
	 */
	public String getPageName()
	{
	    return FlexProjectUI.getString("NewProjectWizardBuildPathsPage.pageInfo.name");
	}

    /**
     * @param hasControls whether the pane shows component set controls
     */
    public void setHasComponentSetControls(boolean hasControls) {
        // Only a real change drops the saved library path, so the next show keeps the library path
        // the pane builds.
        if (fHasComponentSetControls != hasControls) {
            fHasComponentSetControls = hasControls;
            flexProjectSaveLibPath = null;
        }
    }
}
