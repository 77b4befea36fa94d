/*
 * Builds a plain ActionScript project through a two-page wizard: a location page registered with
 * the base class and a build-paths page. When the base wizard finishes, it runs createProject
 * inside a workspace operation. createProject builds settings from the stored project name and
 * location plus the build-paths page, asks ActionScriptCore to create the project, and stores it
 * in the shared project field. canFinish needs both pages complete.
 */
package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard for creating a new ActionScript project. It simply queries for the project
 * location and build properties. See {@link ProjectLocationPage} and
 * {@link ProjectBuildPathsPage}for details.
 * 
 *
 */
public class ActionScriptProjectWizard extends AbstractActionScriptProjectWizard 
{
    private ProjectBuildPathsPage buildPathsPage;
    
    public ActionScriptProjectWizard() 
    {
        super(FlexProjectUI.getString("NewActionScriptProjectWizard.windowTitle"));
    }

    public void addPages() 
    {
        ProjectLocationPage mainPage = new ProjectLocationPage("mainPage");
        mainPage.setTitle(FlexProjectUI.getString("NewActionScriptProjectWizard.mainPageTitle"));
        mainPage.setDescription(FlexProjectUI.getString("NewActionScriptProjectWizard.mainPageDescription"));
        // Registering through addProjectLocationPage instead of addPage lets the base class find
        // this page, so performFinish can call rememberState on it.
        addProjectLocationPage(mainPage);
        buildPathsPage = new ProjectBuildPathsPage("buildPathsPage");
        buildPathsPage.setTitle(FlexProjectUI.getString("NewActionScriptProjectWizard.mainPageTitle"));
        buildPathsPage.setDescription(FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription", new Object[] {FlexProjectUI.getString("NewProjectWizardBuildPathsPage.actionScript") } ));
        addPage(buildPathsPage);
        setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewActnScrptProject_48x48.png"));
    }
    
    protected String getHelpID()
    {
    	return "com.adobe.flexbuilder.help.NewFlexProjectWizard";
    }

    public IMutableActionScriptProjectSettings createProjectSettings()
    {
		// Name and location come from the base class fields and are passed as they stand,
		// including null when nothing has set them.
		IMutableActionScriptProjectSettings settings = ActionScriptCore.createProjectDescription(getProjectName(), getProjectLocation(), false);
        // This relies on addPages having run, because buildPathsPage is only assigned there.
        buildPathsPage.applySettings(settings);
        return settings;
    }
       
    protected boolean createProject(IProgressMonitor monitor)
    {
        IMutableActionScriptProjectSettings settings = createProjectSettings();

        try 
        {
           // The shared project field set here is what later steps act on: setProjectDescription,
           // doCreateMainApplication, and removeProject when the wizard is cancelled.
           project = ActionScriptCore.createProject(settings, false, monitor);
        } 
        catch (CoreException e) {
            // A CoreException is only logged and becomes false, so doCreateProject fails and
            // performFinish returns false without showing an error dialog.
            FlexProjectCore.log(e.getStatus());
            return false;
        }
        return true;
    }
    
    public boolean canFinish()
    {
    	// getProjectLocationPage is null until addProjectLocationPage has run, so this check
    	// depends on addPages having been called.
    	if( getProjectLocationPage().isPageComplete() &&
        		buildPathsPage.isPageComplete()){
    		return true;
    	}
    	else
    		return false;
    }
}
