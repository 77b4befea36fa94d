/*
 * Runs the New ActionScript Library Project wizard. addPages adds a location page for name,
 * location and SDK, and a build-paths page. createFlexLibraryProjectSettings merges fixed defaults
 * with whatever those pages hold. The finish strategy from buildFinishHelper builds new settings
 * through that same method, creates the library project through FlexProjectManager, stores it in
 * the inherited project field and runs the post-creation effects. runSetProjectDescription writes
 * the same kind of settings after the superclass sets natures and builders.
 * doCreateMainApplication creates the source folders, since a library has no main application.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.DirectoryCreator;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * New Flex ActionScript library project wizard.
 */
public class ActionScriptLibraryProjectWizard extends AbstractActionScriptProjectWizard
{
	/**
	 * Stays null until addPages runs, so createFlexLibraryProjectSettings and
	 * libraryConfigurationChanged check it before use.
	 */
	private ProjectBuildPathsPage buildPathsPage;

    /**
	 * Constructor
	 */
	public ActionScriptLibraryProjectWizard()
	{
		super(FlexProjectUI.getString("ActionScriptLibraryProjectWizard.windowTitle"), true);
	}

	/**
	 * Add wizard pages, initialize page contents, handle default settings
	 */
	@Override
    public void addPages()
	{
		// Called first so that any pages the superclass adds come before the location and
		// build-paths pages.
		super.addPages();

		// Main page to gather project name and location and flex sdk choice
		FlashSDKLibraryProjectLocationPage mainPage = new FlashSDKLibraryProjectLocationPage("mainPage"); //$NON-NLS-1$
		mainPage.setTitle(FlexProjectUI.getString("ActionScriptLibraryProjectWizard.mainPageTitle")); //$NON-NLS-1$
		mainPage.setDescription(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageDescription")); //$NON-NLS-1$
		mainPage.setApolloChoiceVisible(true);
		// Registers the page as the wizard's location page; getProjectLocationPage returns it
		// later when settings are built.
		addProjectLocationPage(mainPage);

		// Project build paths page
		buildPathsPage = new ProjectBuildPathsPage("buildPathsPage", true);
		buildPathsPage.setTitle(FlexProjectUI.getString("ActionScriptLibraryProjectWizard.mainPageTitle")); //$NON-NLS-1$
		buildPathsPage.setDescription(FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription", //$NON-NLS-1$
			new Object[] {FlexProjectUI.getString("NewProjectWizardBuildPathsPage.ActionScriptLibrary")})); //$NON-NLS-1$
		// Component-set controls are hidden for libraries; libraryConfigurationChanged applies the
		// same false value again.
		buildPathsPage.setHasComponentSetControls(false);
        addPage(buildPathsPage);

        setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewLibraryProject_64x64.png")); //$NON-NLS-1$

    }

	/**
	 * Lets createProjectDescription read the multi-platform flag from the location page.
	 */
	private FlexLibraryProjectLocationPage getFlexLibraryProjectLocationPage()
	{
		return (FlexLibraryProjectLocationPage)getProjectLocationPage();
	}

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.wizards.AbstractFlexProjectWizard#getHelpID()
     */
    @Override
	protected String getHelpID()
    {
        return "com.adobe.flexbuilder.help.NewActionScriptLibraryProjectWizard"; //$NON-NLS-1$
    }

    @Override
    protected IMutableActionScriptProjectSettings createProjectDescription(String projName, IPath projectLocation)
	{
		// Only the last argument is named here; it marks the description as a pure ActionScript
		// project.
		boolean pureASProject = true;
        return FlexLibraryCore.createProjectDescription(projName, projectLocation,
														true, getFlexLibraryProjectLocationPage().getUseMultiPlatformConfig(),
														false, pureASProject);
	}

	/**
	 * Builds a new settings object on every call, used by runSetProjectDescription and twice by
	 * the finish strategy. The order matters: the defaults come first, then the location page's
	 * values, then the build-paths page's values, and last the two flags forced off so no page can
	 * change them.
	 */
	public IMutableFlexLibraryProjectSettings createFlexLibraryProjectSettings()
	{
		IMutableFlexLibraryProjectSettings settings = FlexLibraryCore.createProjectDescription(getProjectName(), getProjectLocation(),
																							   true, false,
																							   false, true);
		// Set before the pages apply their values, so a page that sets the main source folder
		// overrides this "src" default.
		settings.setMainSourceFolder(new Path("src"));

		getProjectLocationPage().applySettings(settings);
		
		// A null control means the build-paths page was never shown, so its values are skipped and
		// the defaults stand.
		if (buildPathsPage != null && buildPathsPage.getControl() != null) {
			buildPathsPage.applySettings(settings);
			buildPathsPage.applyLibrarySettings(settings);
		}
		
		// Set after both pages have applied their values, so these two stay false whatever the
		// pages hold.
		settings.setCopyDependentFiles(false);

    	// Always set generate accessible SWFs to false
    	settings.setGenerateAccessibleSWF(false);

		return settings;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.wizards.AbstractActionScriptProjectWizard#runSetProjectDescription(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void runSetProjectDescription(IProgressMonitor monitor) throws CoreException
	{
		// Set the natures and builders for the project 
		super.runSetProjectDescription(monitor);
		
		// The project field is filled by the finish strategy's createProject before this
		// description is written.
		project.setProjectDescription(createFlexLibraryProjectSettings(), monitor);
	}

    @Override
    protected String getProjectType()
	{
		return "Library";
	}

	/**
	 * Does nothing before addPages; afterwards it keeps the component-set controls hidden when the
	 * library configuration changes.
	 */
	public void libraryConfigurationChanged()
	{
		if (buildPathsPage != null)
			buildPathsPage.setHasComponentSetControls(false);
	}

	@Override
    public boolean performFinish()
	{
    	// The result is kept so that LogHeadlights runs after the finish whether or not the finish
    	// succeeded.
    	boolean performFinishResults = super.performFinish();
    	LogHeadlights();
    	return performFinishResults;
	}

	@Override
    public boolean hasAIRControls()
	{
		return false;
	}
	
	@Override
    protected void buildFinishHelper()
	{
		// Anonymous strategy whose canFinish always reports true, so the strategy never blocks
		// Finish.
		finishHelper = new AbstractActionScriptStrategy()
		{
            @Override
            public boolean canFinish()
            {
            	return true;
            }
            
			@Override
			protected IMutableActionScriptProjectSettings createProjectSettings()
			{
				return createFlexLibraryProjectSettings();
			}

			@Override
			protected boolean createProject(IProgressMonitor monitor)
			{
				// Builds its own settings instead of reusing createProjectSettings, then marks
				// them as an ActionScript-only library; the location page sets the same flag.
				IMutableFlexLibraryProjectSettings flexLibSettings = createFlexLibraryProjectSettings();
				flexLibSettings.setIsAsOnlyLibraryProject(true);
				try
				{
					// A CoreException is logged and gives false, and a null project also gives
					// false, so true means the project field was set.
					project = FlexProjectManager.createFlexLibraryProject(flexLibSettings, monitor);
				}
				catch (CoreException e)
				{
					FlexProjectCore.log(e.getStatus());
					return false;
				}
				
				return (project == null) ? false : true;
			}

			@Override
			protected boolean runAfterProjectCreationEffects()
			{
				// Always reports success once the effects have run.
				FlexProjectUI.runAfterProjectCreationEffects(project, true, null, null, fOldAutoBuild, false);
				return true;
			}
		};
    }

	/**
	 * Creates each source container and its parent folders. A failure is logged, and the loop goes
	 * on to the remaining containers.
	 */
	@Override
	protected void doCreateMainApplication()
	{
		// instead of creating Main application for the ActionScriptLibraryProjectWizard,
		// create the source folder[s]
		IContainer[] sourceContainers = project.getSourceContainers();
		for (IContainer srcContainer : sourceContainers){
			try
			{
				DirectoryCreator.createParents(srcContainer, new NullProgressMonitor());
			}
			catch (CoreException e)
			{
				GlobalLog.log("Failed to create source folder for library project", e);
			}
		}
	}
}
