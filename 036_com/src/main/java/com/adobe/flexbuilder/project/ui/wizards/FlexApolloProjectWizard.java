/*
 * Creates either an ActionScript web project or an AIR desktop project, depending on
 * isASProject(). In the AIR case the nested AIRStrategy does the work. It builds settings with a
 * "default" build target and creates the project through ApolloProjectCore. It then writes the
 * application XML descriptor for the main file before the inherited post-creation steps run.
 * performFinish runs the inherited finish, then LogHeadlights, and returns the inherited result.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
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

/**
 * New AIR Project wizard
 */
public class FlexApolloProjectWizard extends AbstractFlexProjectWizard implements INewFlexFileWizard
{

    /**
     * Constructor
     */
    public FlexApolloProjectWizard()
    {
        super(true);
    }

    /**
     * @see IWizard#addPages()
     */
    public void addPages() {
        super.addPages();
    }

    /**
     * Builds the appropriate finish helper depending on whether an AS
     * or Apollo project is being created.
     * @see AbstractFlexProjectWizard#buildFinishHelper()
     */
    protected void buildFinishHelper() {
    	// The inherited helper is kept for ActionScript projects; any other case installs
    	// AIRStrategy, whose overrides below do the project creation and post-creation work.
    	if(isASProject())
    	{
    		super.buildFinishHelper();
    	}
    	else
    	{
    		setFinishHelper(new AIRStrategy());
    	}
    }
    
    /**
     * Returns whether the wizard UI shows AIR controls.
     * @see com.adobe.flexbuilder.project.ui.wizards.AbstractFlexProjectWizard#hasAIRControls()
     */
    public boolean hasAIRControls(){
    	// Always true here, whereas the library and Flex-nature wizards return false.
    	return true;
    }
    
    /**
     * Returns "Web" or "Desktop" depending on if this is an AS or Apollo project.
     */
    protected String getProjectType()
    {
    	// The label depends only on isASProject(): true gives "Web", false gives "Desktop".
    	if(isASProject())
    	{
    		return "Web";
    	}
    	else
    	{
    		return "Desktop";
    	}
    }

    /**
     * @see AbstractFlexProjectWizard#performFinish()
     */
	public boolean performFinish() 
	{
		// The result is captured first so LogHeadlights runs whether finishing succeeded or
		// failed, and the returned value is not affected by it.
		boolean performFinishResults = super.performFinish();
		
	    LogHeadlights();

		
		return performFinishResults;
	}
    
    /**
     * AIR project creation strategy
     */
    protected class AIRStrategy extends FlexStrategy
    {
        /**
         * Constructor
         */
        protected AIRStrategy()
        {
            super();
        }

        /**
         * @see AbstractFlexProjectWizard.FlexStrategy#createProjectSettings()
         */
        protected IMutableFlexProjectSettings createProjectSettings()
        {
        	IMutableFlexProjectSettings flexSettings = ApolloProjectCore.createApolloSettings(
                    getProjectName(),
                    getProjectLocation(),
                    serverConfiguration.getFlexServerType());
            // The target settings are created and registered under the same key, "default", so
            // both literals must change together.
            IMutableApolloBuildTargetSettings targetSettings = ApolloProjectCore.createBuildTargetSettings("default");
            flexSettings.setBuildTargetSettings("default", targetSettings);
            return flexSettings;
        }

        /**
         * @see AbstractFlexProjectWizard.FlexStrategy#createProject(IProgressMonitor)
         */
        protected boolean createProject(IProgressMonitor monitor)
        {
        	// The cast requires the settings to implement IMutableApolloProjectSettings, and it
        	// sits outside the try, so a ClassCastException would not reach the CoreException
        	// handler.
        	IMutableApolloProjectSettings flexSettings = (IMutableApolloProjectSettings) createFlexProjectSettings();
            try
            {
                // On CoreException the failure is logged and false is returned, so this call
                // leaves the project field unassigned.
                project = ApolloProjectCore.createApolloProject(flexSettings, false, monitor);
            }
            catch(CoreException e)
            {
                FlexBuilderProjectUI.log("Failed to create project.", e);
                return false;
            }
            return true;
        }

        /**
         * @see AbstractFlexProjectWizard.FlexStrategy#runAfterProjectCreationEffects()
         */
        protected boolean runAfterProjectCreationEffects()
        {
        	// This local variable hides the project field; it is resolved from the main file, and
        	// when it is null the descriptor step is skipped but the inherited effects still run.
        	IActionScriptProject project = ActionScriptCore.getProject(getMainFile());

        	if(project != null)
        	{                
        		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();

        		AppXMLCreator appXMLCreator = new AppXMLCreator(ApolloProjectCore.getSourceApplicationXmlPath(getMainFilePath()),
                    getMainFileName(),
                    sdk);
        		// The app ID is set on the model before listeners see it and before create writes
        		// it.
        		appXMLCreator.getModel().setAppId(getMainAppID());
        		
        		if(project instanceof IAIRBasedProject)
        		{
        			((IAIRBasedProject)project).informXMLFileCreationListerners(appXMLCreator.getModel());
        		}
        		
        		try {
        			// If the descriptor cannot be written, false is returned and the inherited
        			// post-creation effects are skipped.
        			appXMLCreator.create(getContainer(), getContainer().getShell());
                } catch (CoreException e) {
                    FlexBuilderProjectUI.log("Error executing application.xml wizard", e);
                    return false;
                }
        	}
        	
            return super.runAfterProjectCreationEffects();
        }
    }
    
}
