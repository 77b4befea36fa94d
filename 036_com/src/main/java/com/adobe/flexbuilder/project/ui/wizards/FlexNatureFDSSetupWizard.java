package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Wizard that adds the Flex nature to an existing project
 */

public class FlexNatureFDSSetupWizard extends  AbstractFlexProjectWizard
{
    private IProject flexProject;
    
	/**
	 * Constructor
	 */
	public FlexNatureFDSSetupWizard(IProject project)
	{
		// The project name, location and main file name are all taken from the existing project.
		super(false);
        setWindowTitle(FlexProjectUI.getString("AddFlexNatureAction.addingFlexNature"));
        setProjectLocation(project.getLocation());
        setProjectName(project.getName());
        setMainApplicationFilename(project.getName());
        // The existing project is kept; only the nature is added.
        setDeleteOldProject(false);
        flexProject =project;
	}

	public void addPages() 
	{	
		// The finish helper is built before pages are added, because the pages may consult it.
		buildFinishHelper();
		addProjectLocationPage(new FlexNatureProjectLocationPage("FlexNatureProjectLocationPage"));
		
 		serverOptionsPage = new FlexNatureServerOptionsPage("FlexNatureServerOptions"); //$NON-NLS-1$
        addPage(serverOptionsPage);
        setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewFlexProject_64x64.png")); //$NON-NLS-1$
	}
	
    /**
     * @see AbstractFlexProjectWizard#getServerConfiguration()
     */
    public FlexServerConfiguration getServerConfiguration()
    {
		 // An output folder is filled in lazily with "bin-debug" only when none is set; an
		 // explicit choice is kept.
		 if(serverConfiguration.getFlexOutputFolder() == null)
		 {
			 serverConfiguration.setFlexOutputFolder(new Path("bin-debug")); //$NON-NLS-1$
		 }
	     return serverConfiguration;
    }

	/**
	 * @see AbstractFlexProjectWizard#createProject(IProgressMonitor)
	 */
	protected boolean createProject(IProgressMonitor monitor)
	{
		IMutableFlexProjectSettings flexSettings = createFlexProjectSettings();

		try
		{
            // The nature is applied to the existing project rather than creating a new one.
            project = new FlexProject(flexSettings, flexProject, monitor);
            
            // The default library runs right after the nature; a failure in either is reported as
            // a single failure.
            FlexProjectManager.createFlexDefaultLib(flexSettings, (IFlexProject)project, monitor);
		}
		catch(CoreException e)
		{
			FlexBuilderProjectUI.log("Failed to apply Flex project nature.", e);
			return false;
		}
		return true;
	}
	

    protected String getProjectName() {
        // The name always comes from the wrapped project, ignoring any name set through the
        // wizard.
        return flexProject.getName();
    }
    
    protected IProject getFlexProject() {
    	return flexProject;
    }
    
    /**
     * Returns true if this is a new project, else false.
     * @return true if this is a new project, else false.
     */
    public boolean isNewProject() {
    	return false;
    }
    
    /**
     * Returns true if this is a new flex nature on an existing project.
     */
    public boolean isNewFlexNature()
    {
    	return true;
    }
    
    /**
     * Returns whether the wizard UI shows AIR controls.
     * @see com.adobe.flexbuilder.project.ui.wizards.AbstractFlexProjectWizard#hasAIRControls()
     */
    public boolean hasAIRControls(){
    	return false;
    }
    
    public boolean performCancel()
	{
		// Cancelling always closes the wizard with no cleanup, because the existing project has
		// not been replaced.
		return true;
	}
    
    /**
     * Returns "Web" or "Desktop" depending on if this is an AS or Apollo project.
     */
    protected String getProjectType()
    {
    	if(isASProject())
    	{
    		return "Web";
    	}
    	else
    	{
    		return "Desktop";
    	}
    }


	
}
