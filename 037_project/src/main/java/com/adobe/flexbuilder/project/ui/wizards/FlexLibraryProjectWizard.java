/*
 * Creates a library project from two pages: a FlexLibraryProjectLocationPage and a
 * ProjectBuildPathsPage. createFlexLibraryProjectSettings merges both pages into one settings
 * object. That object is used both by the finish strategy that creates the project and by
 * runSetProjectDescription. The location page calls libraryConfigurationChanged when the library
 * type or SDK changes, and this turns off component-set controls for multi-platform libraries.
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

public class FlexLibraryProjectWizard extends AbstractActionScriptProjectWizard
{		
	/**
	 * Null until addPages runs; libraryConfigurationChanged and createFlexLibraryProjectSettings
	 * check for that.
	 */
	private ProjectBuildPathsPage buildPathsPage;
	
	public FlexLibraryProjectWizard()
	{
		super(FlexProjectUI.getString("FlexLibraryProjectWizard.windowTitle"), true);
	}
	
	@Override
	public void addPages()
	{
        super.addPages();
        // Must be a FlexLibraryProjectLocationPage, because getFlexLibraryProjectLocationPage
        // casts the stored location page to that type.
        ProjectLocationPage mainPage = new FlexLibraryProjectLocationPage("mainPage");
        
		mainPage.setTitle(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageTitle"));
		mainPage.setDescription(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageDescription"));
		mainPage.setApolloChoiceVisible(true);
		addProjectLocationPage(mainPage);

		buildPathsPage = new ProjectBuildPathsPage("buildPathsPage", true);
		buildPathsPage.setTitle(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageTitle"));
		buildPathsPage.setDescription(FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription", new Object[]{FlexProjectUI.getString("NewProjectWizardBuildPathsPage.flexLibrary")}));
		addPage(buildPathsPage);
		
		setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewLibraryProject_64x64.png")); //$NON-NLS-1$

	}
	
	private FlexLibraryProjectLocationPage getFlexLibraryProjectLocationPage()
	{
		return (FlexLibraryProjectLocationPage)getProjectLocationPage();	
	}
	
	protected String getHelpID() {
		return "com.adobe.flexbuilder.help.NewFlexLibraryProjectWizard"; //$NON-NLS-1$;
	}	

	@Override
	protected IMutableActionScriptProjectSettings createProjectDescription(String projName, IPath projectLocation)
	{
		// Uses the same library-description call as createFlexLibraryProjectSettings, with the
		// multi-platform flag taken from the location page.
		return FlexLibraryCore.createProjectDescription(projName, projectLocation, true, getFlexLibraryProjectLocationPage().getUseMultiPlatformConfig(), false, false);
	}
	
	
	/**
	 * Creates the library project settings from the state of the wizard pages.
	 */
	public IMutableFlexLibraryProjectSettings createFlexLibraryProjectSettings()
	{
		IMutableFlexLibraryProjectSettings settings = FlexLibraryCore.createProjectDescription(
						getProjectName(), getProjectLocation(), true, 
						getFlexLibraryProjectLocationPage().getUseMultiPlatformConfig(), false, false);
		
		settings.setMainSourceFolder(new Path("src")); //$NON-NLS-1$
			
		getProjectLocationPage().applySettings(settings);

		// The build-paths page contributes only once its SWT control exists; until then, the
		// settings keep what the location page and the lines above set.
		if(buildPathsPage != null && buildPathsPage.getControl() != null)
		{
			buildPathsPage.applySettings(settings);
			buildPathsPage.applyLibrarySettings(settings);
		}
		
		settings.setCopyDependentFiles(false);
					
		return settings;
	}

	/**
	 * Applies the library project settings to the project.
	 */
	@Override
	protected void runSetProjectDescription(IProgressMonitor monitor) throws CoreException
	{
		super.runSetProjectDescription(monitor);	
		
		// Rebuilds the settings from the current page state and applies them after the superclass
		// step has run.
		project.setProjectDescription(createFlexLibraryProjectSettings(), monitor);
	}
	
	@Override
	protected String getProjectType()
	{
		return "Library"; //$NON-NLS-1$
	}	
	
	/**
	 * Multi-platform libraries get no component-set controls on the build-paths page. Does nothing
	 * before addPages has created that page.
	 */
	public void libraryConfigurationChanged()
	{
		if(buildPathsPage != null)
		{
			boolean isMultiPlatformConfig = getFlexLibraryProjectLocationPage().getUseMultiPlatformConfig();
			buildPathsPage.setHasComponentSetControls(!isMultiPlatformConfig);
		}
	}

	@Override
	public boolean performFinish()
	{
		// The result is kept so that the LogHeadlights call runs after finishing, whatever the
		// outcome.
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
		// Finish strategy: finishing is always allowed, and every settings object comes from
		// createFlexLibraryProjectSettings.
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

			/**
			 * Creates the project resource given the current state of the
			 * wizard.
			 *
			 * @param monitor
			 *            the progress monitor to use to display progress and
			 *            respond to cancellation
			 * @return <code>true</code> on success, <code>false</code> if the
			 *         project resource was not created
			 */
			@Override
			protected boolean createProject(IProgressMonitor monitor)
			{
				// Builds a fresh settings object from the current page state instead of reusing
				// one from createProjectSettings.
				IMutableFlexLibraryProjectSettings flexLibSettings = createFlexLibraryProjectSettings();

				try
				{
					// Stores the new project in the wizard's project field, which
					// runAfterProjectCreationEffects and doCreateMainApplication read. A
					// CoreException is logged and a null project both count as failure.
					project = FlexProjectManager.createFlexLibraryProject(flexLibSettings, monitor);
				}
				catch (CoreException e)
				{
					FlexProjectCore.log(e.getStatus());
					return false;
				}
				if (project == null)
					return false;

				return true;
			}

			@Override
			protected boolean runAfterProjectCreationEffects()
			{
				FlexProjectUI.runAfterProjectCreationEffects(project, true, null,
						null, fOldAutoBuild, false);
				return true;
			}
		};

	}
	
	@Override
	protected void doCreateMainApplication()
	{
		// Flex libraries support multiple source folders - make sure they exist
		IContainer[] sourceContainers = project.getSourceContainers();
		// A failure for one folder is logged, and the loop goes on with the remaining folders.
		for(IContainer srcContainer : sourceContainers)
		{
			try
			{
				DirectoryCreator.createParents(srcContainer, new NullProgressMonitor());
			}
			catch(CoreException e)
			{
				GlobalLog.log("Failed to create source folder for library project", e);
			}	
		}
	}
}
