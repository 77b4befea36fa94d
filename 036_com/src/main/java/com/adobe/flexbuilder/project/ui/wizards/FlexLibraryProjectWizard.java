/*
 * Creates a Flex library project from two pages: a FlexLibraryProjectLocationPage and a
 * ProjectBuildPathsPage. The location page calls back into libraryConfigurationChanged, which
 * toggles component-set controls on the build-paths page. Library settings are assembled from both
 * pages by createFlexLibraryProjectSettings. An anonymous strategy installed by buildFinishHelper
 * then creates the project through FlexProjectManager. After creation, Flash Catalyst compatible
 * libraries get empty components and assets folders, and doCreateMainApplication only creates the
 * source folders.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.DirectoryCreator;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Flex Library Project Wizard
 */
public class FlexLibraryProjectWizard extends AbstractActionScriptProjectWizard
{
	/**
	 * Stays null until addPages, which is why libraryConfigurationChanged checks it.
	 */
	private ProjectBuildPathsPage buildPathsPage;
	
    /**
     * Constructor
     */
    public FlexLibraryProjectWizard()
    {
        super(FlexProjectUI.getString("FlexLibraryProjectWizard.windowTitle"), true);
    }

    /**
     * @see IWizard#addPages
     */
    public void addPages() 
    {
    	super.addPages();
    	
    	// This must remain a FlexLibraryProjectLocationPage, because
    	// getFlexLibraryProjectLocationPage casts the registered location page to that type.
    	ProjectLocationPage mainPage = new FlexLibraryProjectLocationPage("mainPage");
        mainPage.setTitle(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageTitle"));
        mainPage.setDescription(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageDescription"));
        mainPage.setApolloChoiceVisible(true);
        addProjectLocationPage(mainPage);
        
        buildPathsPage = new ProjectBuildPathsPage("buildPathsPage", true);
        buildPathsPage.setTitle(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageTitle"));
        buildPathsPage.setDescription(
        		FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription",
        				new Object[]{FlexProjectUI.getString("NewProjectWizardBuildPathsPage.flexLibrary")}));
        addPage(buildPathsPage);

        setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewLibraryProject_64x64.png")); //$NON-NLS-1$
    }
  
	/**
	 * Returns the location page as a library location page.
	 */
	private FlexLibraryProjectLocationPage getFlexLibraryProjectLocationPage()
	{
		// The cast holds only because addPages registered a FlexLibraryProjectLocationPage.
		return (FlexLibraryProjectLocationPage)getProjectLocationPage();
	}

    /**
     * Returns the help id for this wizard.
     * @return String
     */
    protected String getHelpID() 
    {
        return "com.adobe.flexbuilder.help.NewFlexLibraryProjectWizard"; //$NON-NLS-1$
    }
    
	/**
	 * @see AbstractActionScriptProjectWizard#createProjectDescription(String, IPath)
	 */
	protected IMutableActionScriptProjectSettings createProjectDescription(String projName, IPath projectLocation)
	{	
		// The multi-platform and compatibility flags are read from the location page at call time,
		// so its controls must already exist.
		return FlexLibraryCore.createProjectDescription(projName, projectLocation, true,
				getFlexLibraryProjectLocationPage().getUseMultiPlatformConfig(),
				getFlexLibraryProjectLocationPage().getFCCompatibility());
	}
	
	public IMutableFlexLibraryProjectSettings createFlexLibraryProjectSettings()
	{	
		IMutableFlexLibraryProjectSettings settings = FlexLibraryCore.createProjectDescription(getProjectName(),
				getProjectLocation(), true, getFlexLibraryProjectLocationPage().getUseMultiPlatformConfig(),
				getFlexLibraryProjectLocationPage().getFCCompatibility());
		
		// The "src" main source folder is set before the pages apply their settings.
		settings.setMainSourceFolder(new Path("src"));
		
		getProjectLocationPage().applySettings(settings);
		
		// In compatibility mode a new ProjectBuildPathsPage, never added to the wizard, supplies
		// the build-path and library settings in place of buildPathsPage, which the location page
		// blocks the user from reaching in that mode.
		if(getFlexLibraryProjectLocationPage().getFCCompatibility())
		{
        	ProjectBuildPathsPage buildPage = new ProjectBuildPathsPage("buildPage", true);
        	buildPage.applySettings(settings);
        	buildPage.applyLibrarySettings(settings);
		}
		else if(buildPathsPage != null && buildPathsPage.getControl() != null)
		{
		    buildPathsPage.applySettings(settings);
		    buildPathsPage.applyLibrarySettings(settings);
		}
		// Set last, so copying of dependent files is off no matter what the pages applied.
		settings.setCopyDependentFiles(false);
		return settings;
	}
	
    /**
     * Sets the project description.
     * @param monitor IProgressMonitor reference 
     * @throws CoreException
     */
    protected void runSetProjectDescription(IProgressMonitor monitor) throws CoreException
    {
		super.runSetProjectDescription(monitor);

		// The library settings are rebuilt from the pages and set after the inherited description
		// step.
		project.setProjectDescription(createFlexLibraryProjectSettings(), monitor);
    }
    
	/**
	 * @see AbstractFlexProjectWizard#getProjectType()
	 */
	protected String getProjectType()
	{
		return "Library"; //$NON-NLS-1$
	}
	
	// called when the library configuration on the location page changes
	public void libraryConfigurationChanged()
	{
		// The location page can call this during its own control creation, via loadState, so
		// buildPathsPage may still be null.
		if(buildPathsPage != null)
		{
			boolean isMultiPlatformConfig = getFlexLibraryProjectLocationPage().getUseMultiPlatformConfig();
			// Component-set controls are shown only for generic libraries; multi-platform hides
			// them.
			buildPathsPage.setHasComponentSetControls(!isMultiPlatformConfig);
		}
	}
	
	/**
	 * @see AbstractFlexProjectWizard#performFinish()
	 */
	public boolean performFinish() 
	{
		// The inherited result is kept so LogHeadlights does not change what finishing reports.
		boolean performFinishResults = super.performFinish();
		
	    LogHeadlights();

		
		return performFinishResults;
	}
	
    /**
     * Returns whether the wizard UI shows AIR controls.
     * @see com.adobe.flexbuilder.project.ui.wizards.AbstractFlexProjectWizard#hasAIRControls()
     */
    public boolean hasAIRControls()
    {
    	return false;
    }
   
    /**
     * Builds the finish helper for the wizard
     */
    protected void buildFinishHelper()
    {
    	 // The field is assigned directly, so the strategy's createProject and
    	 // runAfterProjectCreationEffects below are the ones used for library creation.
    	 finishHelper = new AbstractActionScriptStrategy()
    	 {	 	            
 	        /**
 	         * @see AbstractFlexProjectWizard.FlexStrategy#canFinish()
 	         */
 	        public boolean canFinish()
 	        {
 	            // Finishing is allowed whatever state the pages are in.
 	            return true;
 	        }

 	        /**
 	         * @see AbstractActionScriptProjectWizard.ActionScriptStrategy#createProjectSettings()
 	         */
 	        protected IMutableActionScriptProjectSettings createProjectSettings()
 	        {
 	        	return createFlexLibraryProjectSettings();
 	        }
 	        
	        /**
	         * @see AbstractActionScriptProjectWizard.ActionScriptStrategy#createProject(IProgressMonitor)
	         */
	        protected boolean createProject(IProgressMonitor monitor)
	        {
	        	// Settings are rebuilt from the pages on each call, not taken from
	        	// createProjectSettings.
	        	IMutableFlexLibraryProjectSettings flexLibSettings = createFlexLibraryProjectSettings();
	        	
	            try
	            {
	                 project = FlexProjectManager.createFlexLibraryProject(flexLibSettings, monitor);
	            }
	            catch (CoreException e)
	            {
	            	FlexProjectCore.log(e.getStatus());
	                return false;  
	            }    
	            // A null project from the manager also counts as failure, not only a
	            // CoreException.
	            return project == null ? false : true;
	        }

	        /**
	         * @see AbstractFlexProjectWizard.FlexStrategy#runAfterProjectCreationEffects()
	         */
            protected boolean runAfterProjectCreationEffects()
 	        {
                // If the library includes components for Flash Catalyst
                // then we create empty folders for the components and the assets (images, media and graphics).
            	if(project.getProjectSettings().isValidateFlashCatalystCompatibility())
            	{
            		// The folder is looked up directly under the project using only the main
            		// source container's name.
            		IContainer ctr = project.getMainSourceContainer();
            		try
					{
            			IFolder foldr = project.getProject().getFolder(ctr.getName());
            			IFolder components = foldr.getFolder("components");
            			// In IFolder.create, true/true means force and local with no monitor;
            			// assets is created before its subfolders, which need an existing parent.
            			components.create(true, true, null);
            			
						IFolder assets = foldr.getFolder("assets");
						assets.create(true, true, null);
						
						IFolder images = assets.getFolder("images");
						images.create(true, true, null);	
						
						IFolder graphics = assets.getFolder("graphics");
						graphics.create(true, true, null);
						
						IFolder media = assets.getFolder("media");
						media.create(true, true, null);					
					}
					catch (CoreException e)
					{						
						// A single try covers all five folders, so the first failure skips the
						// rest; it is logged and the method continues.
						FlexBuilderProjectUI.log("Failed to create Flash Catalyst project folders.", e);																
					}
            	}
            	
            	// These effects run for every library, compatible or not, and true is returned
            	// even if folder creation failed.
            	FlexProjectUI.runAfterProjectCreationEffects(project, true, null, null,
 	                	fOldAutoBuild,false); 
 	        	
 	        	return true;
 	        }
    	};
    }
    
    /**
     * @see com.adobe.flexbuilder.project.ui.wizards.AbstractActionScriptProjectWizard#doCreateMainApplication()
     */
    protected void doCreateMainApplication()
    {
    	// No main application is created for a library; each source container's folders are
    	// created instead.
    	IContainer[] sourceContainers = project.getSourceContainers();
    	for(IContainer srcContainer : sourceContainers)
    	{
    		try {
    			DirectoryCreator.createParents(srcContainer, new NullProgressMonitor());
                } catch (CoreException e) {
                	// A failure is logged per container and the loop moves on to the next one.
                	GlobalLog.log("Failed to create source folder for library project", e);
                }
    	}
    }
    
 
}
