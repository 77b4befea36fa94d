/*
 * Creates a project from a wizard that always shows the Flex/AIR choice. When the choice reports
 * an ActionScript project it uses the superclass's finish strategy; otherwise it installs an
 * AIRStrategy that builds Apollo settings, creates the project and writes its application
 * descriptor. After finishing, it logs the creation whatever the result.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.INewFlexFileWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class  FlexApolloProjectWizard extends AbstractFlexProjectWizard implements INewFlexFileWizard {

	public FlexApolloProjectWizard() {
		super(true);
	}

	// =============================================================================================
	// Wizard Creation
	// =============================================================================================

	/**
	 * @see org.eclipse.jface.wizard.Wizard#addPages
	 */
	public void addPages() {
		super.addPages();
	}
	
	protected void buildFinishHelper() {
		// Decided when the finish helper is built, so the strategy reflects the app type chosen at
		// that point.
		if (isASProject()) {
			super.buildFinishHelper();
		} else  {
			setFinishHelper(new AIRStrategy());
		}
	}
	
	
	public boolean hasAIRControls() {
		// Always true, so the location page builds the Flex/AIR radio group and remembers the
		// chosen app type.
		return true;
	}
	
	/**
     * @return the project type.
     */
    protected String getProjectType() {
        // "Web" for ActionScript projects, "Desktop" for AIR ones.
        if (isASProject()) return "Web";	
        return "Desktop";
    }
    
    public boolean performFinish() {
		// The creation log runs after the superclass finish, even when that finish failed.
		boolean performFinishResults = super.performFinish();
		// Log the project creation.
		LogHeadlights();

		return performFinishResults;
	}
    
    protected class AIRStrategy extends FlexStrategy {
		
		protected IMutableFlexProjectSettings createProjectSettings() {
			IMutableFlexProjectSettings flexSettings =
				ApolloProjectCore.createApolloSettings(
					getProjectName(),
					getProjectLocation(),
					serverConfiguration.getFlexServerType());
			// A single build target is registered under the id "default", its name taken from
			// ActionscriptBuildTargetSettingsHelper.
			IMutableApolloBuildTargetSettings targetSettings = 
				ApolloProjectCore.createBuildTargetSettings("default", //$NON-NLS-1$
						getDefaultBuildTargetName("default"),  //$NON-NLS-1$
						null);
			flexSettings.setBuildTargetSettings("default", getDefaultBuildTargetName("default"), targetSettings); //$NON-NLS-1$ //$NON-NLS-2$
			return flexSettings;
		}
		
		protected boolean createProject(IProgressMonitor monitor) {
			IMutableApolloProjectSettings flexSettings = (IMutableApolloProjectSettings)createFlexProjectSettings();
			try {
				// On CoreException the error is logged and false returned instead of propagating.
				project = ApolloProjectCore.createApolloProject(flexSettings, false, monitor); 
				return true;
			}
			catch (CoreException e) {
				FlexBuilderProjectUI.log("Failed to create project.", e);
                return false; // bail
			}
		}
		
		protected boolean runAfterProjectCreationEffects() {
			// When the main file has no project, the descriptor step is skipped and only the
			// superclass effects run.
			IActionScriptProject project = ActionScriptCore.getProject(getMainFile());
			if (project != null) {
				IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
				AppXMLCreator appXMLCreator = new AppXMLCreator(
						ApolloProjectCore.getSourceApplicationXmlPath(getMainFilePath()), // application.xml path
						getMainFileName(), // application swf name
						sdk);
				// The app id is set before listeners are told about the model, so they see it.
				appXMLCreator.getModel().setAppId(getMainAppID()); // main application id
				
				// send out XML file about to be created event
				if (project instanceof IAIRBasedProject) {
					((IAIRBasedProject)project).informXMLFileCreationListerners(appXMLCreator.getModel());
				}
					
				try {
					appXMLCreator.create(getContainer(), getContainer().getShell());
				} catch (CoreException e) {
					FlexBuilderProjectUI.log("Error executing application.xml wizard", e);
					return false;
				}
				
			} 
			return super.runAfterProjectCreationEffects();
		}
		
		protected String getDefaultBuildTargetName(String platformId) {
			return ActionscriptBuildTargetSettingsHelper.getDefaultBuildTargetName(platformId);
		}
	}
}
