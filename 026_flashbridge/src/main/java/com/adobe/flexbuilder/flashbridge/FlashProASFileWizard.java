package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard that adds an ActionScript class to a FlashPro project, either an existing one picked from
 * a list or a new one created from a target FLA.
 */
public class FlashProASFileWizard extends Wizard 
{

	private FlashProChooseProjectWizardPage chooseProjectWizardPage;
	private FlashProProjectWizardPage projectPage;
	private IActionScriptProject asProject = null;
	private String targetFLA;
	
	private String className;
	private String baseClassName;
	private boolean isInterface;
	
	/**
	 * Create the new AS file wizard.
	 * 
	 * @param targetFLA the FLA this project should be associated with
	 * @param className the fully-qualified name of the class
	 * @param baseClassName the fully-qualified name of the base class
	 * @param isInterface true if the new class should be an interface
	 */
	public FlashProASFileWizard(String targetFLA, String className, String baseClassName, boolean isInterface)
	{
		this.targetFLA = targetFLA;
		this.className = className;
		this.baseClassName = baseClassName;
		this.isInterface = isInterface;
	}

	/**
	 * The choose-project page is always constructed, even when it is not added, so canFinish and
	 * performFinish can query it without a null check.
	 */
	public void addPages() 
	{
		chooseProjectWizardPage = new FlashProChooseProjectWizardPage();
		
		// Only show the page if we don't already have a target FLA and
		// there are existing FlashPro projects
		if (targetFLA == null || targetFLA.length() == 0)
		{
			IActionScriptProject[] flashProProjects = FlashProProjectUtils.getFlashProASProjects();
			
			if (flashProProjects != null && flashProProjects.length > 0)
			{
				addPage(chooseProjectWizardPage);
			}
		}
		
		// The project page is always added; with a known target FLA it is pre-filled and is the
		// only page shown.
		projectPage = new FlashProProjectWizardPage(true, 
				FlashProProjectUtils.getString("wizardPageName"),
				FlashProProjectUtils.getString("wizardTitle"), null);
		
		if (targetFLA != null && targetFLA.length() > 0)
		{
			projectPage.initTargetFLA(targetFLA);
		}	

		addPage(projectPage);
	}
	
	public boolean canFinish()
	{
		// Finishing is allowed when an existing project is selected, or when the new-project page
		// is complete. If the chooser page was never shown, its list is null and it reports no
		// existing project.
		if (chooseProjectWizardPage.selectionIsExistingProject() == false
			&& projectPage.isPageComplete() == false)
		{
			return false;
		}
		
		return true;
	}
	
	public boolean performFinish() 
	{
		// With an existing project, the class is edited right away. If the name no longer resolves
		// to a project, the method falls through and returns false.
		if (chooseProjectWizardPage.selectionIsExistingProject())
		{
			String projectName = chooseProjectWizardPage.getProjectName();
			
			asProject = FlashProProjectUtils.getASProjectForProjectName(projectName);
			
			if (asProject != null)
			{
				FlashProProjectUtils.editClassForProject(asProject, className, baseClassName, isInterface);
				return true;
			}
		}
		else
		{
			// Setup a listener for when the project is loaded so that we can edit
			// the class once it's loaded
			String targetFLA = projectPage.getTargetFLA();
			String projectName = FlashProProjectUtils.getProjectNameFromTargetFLA(targetFLA);
			IFlashProBuildPathsListener listener = 
				new FlashProEditClassBuildPathsListener(projectName, className, baseClassName, isInterface);
			
			FlashBridgePlugin plugin = FlashBridgePlugin.getDefault();
			
			if (plugin != null)
			{
				// Register before creating the project so the build-paths callback cannot fire
				// before the listener is in place.
				plugin.registerBuildPathsListener(listener);
			}
			
			String location = projectPage.getLocation();
			asProject = FlashProProjectUtils.createNewFlashProProject(location, targetFLA, getContainer());
			
			if (asProject != null)
			{
				return true;
			}
			else if (plugin != null)
			{
				// Creation failed, so drop the listener; otherwise it would stay registered and
				// wait for a project that will never load.
				plugin.removeBuildPathsListener(listener);
			}
		}
		
		return false;
	}

}
