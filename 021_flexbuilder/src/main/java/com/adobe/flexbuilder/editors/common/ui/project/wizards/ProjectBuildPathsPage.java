/*
 * Shows a build-paths pane for the wizard's temporary ActionScript project and keeps the page's
 * completion state current as the user edits it. createControl fetches the project, builds the
 * pane and registers an observer that revalidates on each pane notification. Hiding the page saves
 * the include classes and resources, then asks the wizard to remove its project; showing it again
 * re-fetches the project and restores the saved lists. validatePage checks the settings first,
 * then the wizard, then the main application file name. applySettings and applyLibrarySettings
 * copy the pane's values into a settings object.
 */
package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.ui.project.utils.BuildPathsPropertiesPane;
import com.adobe.flexbuilder.editors.common.ui.project.utils.FlexUIUtils;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

public class ProjectBuildPathsPage extends FlexBuilderWizardPage
{        

	// properties pane with the build paths
	private BuildPathsPropertiesPane fPropertiesPane;	
	/**
	 * Re-fetched from the wizard each time the page is shown and set to null when it is hidden, so
	 * null means the page is not visible.
	 */
	private IActionScriptProject project;
  
	/**
	 * These hold include selections saved across a hide or a classpath refresh; each is set back
	 * to null once it has been restored.
	 */
	private String[] fSaveClasses = null;
    private Map fSaveResources = null;
    /**
     * Fixed in createControl; when true, createBuildPathsUI gets false, and the main application
     * file is neither validated nor applied.
     */
    private boolean isLibraryProject;

    public ProjectBuildPathsPage(String pageName)
    {
        super(pageName);
    }

	public void createControl(Composite parent)
	{		
		// get the current project of the wizard.
		
		project = ( (AbstractActionScriptProjectWizard)getWizard()).getActionScriptProject(true); 
		// Any project type other than IFlexLibraryProject counts as an application project here.
		isLibraryProject = project instanceof IFlexLibraryProject;
		
		fPropertiesPane = new BuildPathsPropertiesPane(getShell(), project);
		
		// create build paths control
		setControl(fPropertiesPane.createBuildPathsUI(parent, !isLibraryProject));
        
        // The pane passes an Integer notification id as arg; any other argument type would fail
        // the cast below.
        fPropertiesPane.addObserver(new Observer() {

            public void update(Observable o, Object arg)
            {
                // Get the notifaction type.  If classes changed, we need to update the changes
                // so that the checkmark for the main class is correct.
                
                Integer id = (Integer) arg;
                
                assert project != null;
                
            	// Only a classpath change on a library project rebuilds the class list. The
            	// current selection is captured first so that refreshClasses does not lose the
            	// user's checked classes.
            	if (id.equals(BuildPathsPropertiesPane.ID_CLASSPATH) && project instanceof IFlexLibraryProject)
            	{
                    if (project != null)
                    {
                        ((AbstractActionScriptProjectWizard)getWizard()).setProjectDescription();
                    }
            		fSaveClasses = fPropertiesPane.getIncludeClasses();
            		
                    IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
            			public void run(IProgressMonitor monitor) throws CoreException
            			{
                            fPropertiesPane.refreshClasses();
                            fPropertiesPane.setIncludeClasses(fSaveClasses);
                            fSaveClasses = null;          			
            			}
            		};
                    try
                    {
                        // The refresh runs under the project's modify rule with AVOID_UPDATE; a
                        // failure is only logged, and validation still runs afterwards.
                        FlexWorkspaceRunner.run(runnable,
                            ResourcesPlugin.
                                getWorkspace().getRuleFactory()
                                    .modifyRule(project.getProject()),
                            IWorkspace.AVOID_UPDATE, null);
            				
                    }
                    catch (CoreException e)
                    {
                        FlexProjectCore.log(null, e);
                    }
            	}
            	
                // Runs after every notification, so the Next and Finish state follows each edit.
                setPageComplete(validatePage());

            }
        });
	}
    
	public void setVisible(boolean visible) {
		
		super.setVisible(visible);	
		
		if (visible)
		{
			// Needed because hiding the page removed the previous project; the pane is pointed at
			// the new one before the saved lists are reapplied.
			project = ( (AbstractActionScriptProjectWizard)getWizard()).getActionScriptProject(true); 

			if (fPropertiesPane != null)
			{
				fPropertiesPane.setProject(project); 
			}			
		
			if (fSaveClasses != null)
			{
				fPropertiesPane.setIncludeClasses(fSaveClasses);
				fSaveClasses = null;
			}        

			if (fSaveResources != null)
			{
				fPropertiesPane.setIncludeResources(fSaveResources);
				fSaveResources = null;
			}
		}
		else
		{
			// save so if project location changes, temporary project
			// will be the same
			
			fSaveClasses = fPropertiesPane.getIncludeClasses();
			fSaveResources = fPropertiesPane.getIncludeResources();
			 ( (AbstractActionScriptProjectWizard)getWizard()).removeProject();
			 project = null;
		}
	}
    
    /**
     * Maps IStatus severity to the page's message constants; OK and CANCEL fall through to NONE.
     */
    protected int getMessageType(IStatus status)
    {
        switch(status.getSeverity())
        {
            case IStatus.INFO:
                return INFORMATION;
            case IStatus.WARNING:
                return WARNING;
            case IStatus.ERROR:
                return ERROR;
            default:
                return NONE;
        }
    }

    /*
     * Validates the page. returns wether we are valid, or informational
     */    
    protected boolean validatePage()
    {
    	AbstractActionScriptProjectWizard wizard = (AbstractActionScriptProjectWizard)getWizard();

        IMutableActionScriptProjectSettings settings = wizard.createProjectSettings();
        
        // clear current state
        setErrorMessage(null);
        // Each message type is cleared separately so that no stale warning or info from an earlier
        // pass remains.
        setMessage(null, ERROR);
        setMessage(null, WARNING);
        setMessage(null, INFORMATION);

        // if one of these is an error, we cannot continue 
        IStatus status = settings.validate(false);
        
        // A non-error status is shown but does not stop validation; only ERROR makes the page
        // incomplete.
        if (!status.isOK())
        {
        	setMessage(status.getMessage(), getMessageType(status));
        	
        	if (status.getSeverity() == IStatus.ERROR)
        	{
        		return false;
        	}
        }

        // if we've gotten this far, validate the wizard settings
        // if ok or just a warning, otherwise skip it
        if (status.isOK() || (status.getSeverity() != IStatus.ERROR))
        {
        	// Replaces the settings status. If settings give a WARNING and the wizard returns OK,
        	// no new message is set, so the earlier warning stays visible while the page still
        	// completes.
        	status = wizard.validate();
        }
        
    	if (!status.isOK())
        {
        	setMessage(status.getMessage(), getMessageType(status));

        	if (status.getSeverity() == IStatus.ERROR)
        	{
        		return false;
        	}
        }	  
        
        if (!isLibraryProject)
        {
            // A null path is passed on as a null name, which leaves validateFilename to report the
            // missing file.
            IPath mainAppFilePath = fPropertiesPane.getMainApplicationFile();

            String errorStr = FlexUIUtils.validateFilename(
                (mainAppFilePath == null ? null : mainAppFilePath.lastSegment()),
                project.getValidApplicationExtensions());
            
            if (errorStr != null)
            {
                setErrorMessage(errorStr);
                return false;
            }        	
        }
        
    	return true;
    }
    
    /**
     * Does nothing before createControl has built the pane, so callers must handle that case
     * themselves.
     */
    public void applySettings(IMutableActionScriptProjectSettings description)
    {
    	if (fPropertiesPane != null)
    	{
	        description.setSourcePath(fPropertiesPane.getClassPath());
	        description.setLibraryPath(fPropertiesPane.getLibraryPath());
	        description.setSourceAttachmentPaths(fPropertiesPane.getSourcePath());
	        description.setOutputFolderLocation(fPropertiesPane.getOutputFolderLocation());
	        description.setOutputFolder(fPropertiesPane.getOutputFolder());	            
	        description.setRootURL(fPropertiesPane.getRootURL());
	        description.setSourceFolder(fPropertiesPane.getSourceFolder());    

			description.setAdditionalCompilerArgs(fPropertiesPane.getAdditionalCompilerArgs());

            if (!isLibraryProject)
            {
    	        // The pane's main application file becomes the only entry in the application path
    	        // list.
    	        description.setMainApplicationPath(fPropertiesPane.getMainApplicationFile());
    	        description.setApplicationPaths(new IPath[] {fPropertiesPane.getMainApplicationFile()});
            }
    	}
    }
 
    public void applyLibrarySettings(IMutableFlexLibraryProjectSettings description)
    {
    	if (fPropertiesPane != null)
    	{
            // A null project with saved classes means the page is hidden and the pane's project
            // has been removed, so the saved copies are used instead of querying the pane.
            if (project == null && fSaveClasses != null)
            {
                description.setIncludeClasses(fSaveClasses);
                description.setIncludeFiles(fSaveResources);
            }
            else
            {
                description.setIncludeClasses(fPropertiesPane.getIncludeClasses());
                description.setIncludeFiles(fPropertiesPane.getIncludeResources());            
            }
    	}
    }
    
    
}
