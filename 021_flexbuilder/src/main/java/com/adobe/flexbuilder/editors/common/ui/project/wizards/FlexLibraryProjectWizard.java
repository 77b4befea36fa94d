/*
 * Builds a Flex library project through the same base-wizard flow and the same two pages. Its
 * settings come from FlexLibraryCore, take build-path values from the page, turn off copying of
 * dependent files, and add library-specific values only once the build-paths page's control
 * exists. createProjectSettings is routed to this same builder, so both the base class's
 * description update and project creation see library settings.
 */
package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard for creating a new Flex library project. It simply queries for the
 * project location and build properties. See {@link ProjectLocationPage} and
 * {@link ProjectBuildPathsPage} for details.
 * 
 *
 */
public class FlexLibraryProjectWizard extends AbstractActionScriptProjectWizard
{
    private ProjectBuildPathsPage buildPathsPage;
    
    public FlexLibraryProjectWizard()
    {
        super(FlexProjectUI.getString("FlexLibraryProjectWizard.windowTitle"));
    }

    @Override
	public void addPages()
    {
        ProjectLocationPage mainPage = new ProjectLocationPage("mainPage");
        mainPage.setTitle(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageTitle"));
        mainPage.setDescription(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageDescription"));
        addProjectLocationPage(mainPage);
        buildPathsPage = new ProjectBuildPathsPage("buildPathsPage");
        buildPathsPage.setTitle(FlexProjectUI.getString("FlexLibraryProjectWizard.mainPageTitle"));
        buildPathsPage.setDescription(FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription", new Object[] {FlexProjectUI.getString("NewProjectWizardBuildPathsPage.flexLibrary") }));
        addPage(buildPathsPage);
        setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewLibraryProject_48x48.png"));
    }

    @Override
	protected String getHelpID()
    {
    	return "com.adobe.flexbuilder.help.NewFlexLibraryProjectWizard";
    }
    
    @Override
	protected boolean createProject(IProgressMonitor monitor)
    {
        IMutableFlexLibraryProjectSettings flexLibSettings = createFlexLibraryProjectSettings();
        try
        {
           // The result goes into the shared project field, which the base class later uses for
           // the main application, description updates and removal.
           project = FlexProjectManager.createFlexLibraryProject(flexLibSettings, monitor);
        }
        catch (CoreException ce)
        {
        	// Failure is logged and reported as false, which makes doCreateProject and
        	// performFinish return false.
        	FlexProjectCore.log(ce.getStatus());
        	return false;
        }
        
        // A null result without an exception also counts as failure.
        if (project != null)
        {
        	return true;
        }
        
        return false;
    }
    
	@Override
	public IMutableActionScriptProjectSettings createProjectSettings()
	{
		// Because of this override, the base runSetProjectDescription, which calls
		// createProjectSettings, also receives library settings.
		return createFlexLibraryProjectSettings();
	}

	/**
	 * Creates the Flex library project settings
	 */
	public IMutableFlexLibraryProjectSettings createFlexLibraryProjectSettings()
	{
		IMutableFlexLibraryProjectSettings settings = FlexLibraryCore.createProjectDescription(getProjectName(), getProjectLocation(), true);
        // applySettings is called before the null check below, so buildPathsPage must already be
        // assigned by addPages at this point.
        buildPathsPage.applySettings(settings);
        settings.setCopyDependentFiles( false );
        
        // Library values are read only after the page's control has been created. Until then the
        // settings keep whatever the description and applySettings gave them.
        if (buildPathsPage != null && buildPathsPage.getControl() != null)
        {
        	buildPathsPage.applyLibrarySettings(settings);
        }
        
        return settings;
	}
	
	@Override
	protected void runSetProjectDescription(IProgressMonitor monitor) throws CoreException
	{
		// The base call already applies settings from createProjectSettings, which resolves to
		// library settings here. The next line then applies a second, freshly built library
		// settings object.
		super.runSetProjectDescription(monitor);
		project.setProjectDescription(createFlexLibraryProjectSettings(), monitor);
	}
}
