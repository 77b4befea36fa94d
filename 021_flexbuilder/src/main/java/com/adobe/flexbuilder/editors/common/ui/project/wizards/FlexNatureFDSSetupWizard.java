package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Wizard for adding an FDS server build nature to an existing project 
 * 
 *
 */
public class FlexNatureFDSSetupWizard extends FlexProjectWizard 
{
	private FlexProjectServerSetupPage fdsServerSetupPage;
	private IProject flexProject = null;
	
	/**
	 * Creates the wizard for an existing project
	 * 
	 * @param project The existing Eclipse project
	 */
	public FlexNatureFDSSetupWizard(IProject project)  
	{
		// The name and location are set from the existing project before any page exists, and
		// there is no location page.
		super();
		
		// Enterprise
		getServerConfiguration().setFlexServerType(FlexServerType.ENTERPRISE_SERVER);
		
		// Start with server build turned off
		getServerConfiguration().setBuildSWFFile(false);
		
		// Start with project location set to the project's location
		setProjectLocation(project.getLocation());
		
		// Start with the project's name
		setProjectName(project.getName());
		
		// Set the main application 
		setMainApplicationFilename(project.getName());
		
		// Don't delete the old project when the build nature is added to it
		setDeleteOldProject(false);
		
		this.flexProject = project;
	}
	
	public FlexProjectLocationPage getProjectSettingsPage() 
	{
		// There is no settings page in this wizard; callers must handle null.
		return null;
	}

	public FlexProjectServerSetupPage getServerSetupPage()
	{
		return fdsServerSetupPage;
	}

    public void addPages() 	
    {
    	fdsServerSetupPage = new FlexNatureFDSSetupPage("FlexNatureFDSSetupPage");
    	addPage(fdsServerSetupPage);
    	
    	setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewFlexProject_48x48.png"));
    }
    
	public boolean canFinish()
	{
		// The only page decides completion, so finishing is possible as soon as the server setup
		// page is valid.
		return getServerSetupPage().isPageComplete();
	}
	
	protected boolean createProject(IProgressMonitor monitor) 
	{   	
        IMutableFlexProjectSettings flexSettings = createFlexProjectSettings();
        try 
        {
        	// The Flex nature is added to the existing Eclipse project instead of creating a new
        	// one.
        	project = new FlexProject(flexSettings, flexProject, monitor);        	
        } 
        catch (CoreException e)
        {
        	CommonPlugin.log("Failed to apply Flex project nature.", e);
        	return false;
        }
        
        return true;
    }
	
	/**
	 * Server setup page used when adding the Flex nature to an
	 * existing project.
	 * 
	 *
	 */
	private class FlexNatureFDSSetupPage extends FlexProjectFDSServerSetupPage
	{
		protected FlexNatureFDSSetupPage(String pageName) 
		{
			super(pageName);
			setTitle(FlexProjectUI.getString("AddFlexNatureAction.addingFlexNatureFDS"));
		}
		
		/**
		 * This is the only page of the wizard, so there is no next page.
		 * 
		 * @return <code>null</code>
		 */
		public IWizardPage getNextPage()
		{
			return null;
		}

		protected FlexNatureFDSSetupWizard getFlexNatureFDSSetupWizard()
		{
			// The cast is valid only while this page is added by FlexNatureFDSSetupWizard, its
			// sole user here.
			return (FlexNatureFDSSetupWizard)getWizard();
		}
		
		protected FlexServerConfiguration getServerConfiguration()
		{
			return getFlexNatureFDSSetupWizard().getServerConfiguration();
		}
		
		protected boolean isServerCompile()
		{
			return getFlexNatureFDSSetupWizard().isServerCompile();
		}
	}
}
