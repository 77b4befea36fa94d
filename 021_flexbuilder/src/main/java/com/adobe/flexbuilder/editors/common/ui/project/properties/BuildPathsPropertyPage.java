/*
 * Property page that edits an ActionScript or Flex project's build paths through a
 * BuildPathsPropertiesPane. createContents turns workspace auto build off, builds the pane and
 * observes it. Class path edits on a library project relink classpath folders in the workspace at
 * once, while output folder and root URL edits are checked on a settings clone to set the page's
 * error, warning and valid state. applyProjectSettings copies each differing pane value into a new
 * settings clone and stores it only if something changed. performOk and performCancel both restore
 * the saved auto build setting, and cancel also reruns the link update when live edits touched the
 * links.
 */
package com.adobe.flexbuilder.editors.common.ui.project.properties;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.common.ui.project.utils.BuildPathsPropertiesPane;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PathUtils;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;

//--------------------------------------------------------------------------------------------------------------------------
/**
 * BuildPathsPropertyPage.
 */
public class BuildPathsPropertyPage extends AbstractFlexProjectPropertyPage
    implements IWorkbenchPropertyPage
{
    //----------------------------------------------------------------------------------------------------------------------
    // Variables
    //----------------------------------------------------------------------------------------------------------------------
    private BuildPathsPropertiesPane fPropertiesPane;

    /**
     * Set by the observer once a class path edit on a library project has changed links in the
     * workspace; performCancel reads it to decide whether links must be updated again.
     */
    private boolean haveClasspathLinksChanged = false;
    /**
     * Auto build value returned by setAutoBuild(false) in createContents; performOk and
     * performCancel write it back, so it must be read only after createContents ran.
     */
    private boolean fOldAutoBuild;

    //----------------------------------------------------------------------------------------------------------------------
    // Protected
    //----------------------------------------------------------------------------------------------------------------------
    /* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent)
	{  
		// The page only offers OK and Cancel; edits reach the project through applyProjectSettings
		// or, for library class paths, immediately through the observer.
		noDefaultAndApplyButton();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.BuildPathsPropertyPage"); //$NON-NLS-1$

        try
        {
            // Auto build is kept off while the page is open so that live link changes made by the
            // observer do not start builds; if this fails the old value stays false and is logged.
            fOldAutoBuild = FlexProjectUI.setAutoBuild(false);
        }
        catch (CoreException e)
        {
            CommonPlugin.log("Failed to set auto build off",  e); //$NON-NLS-1$
        }
        
        fPropertiesPane = new BuildPathsPropertiesPane(getShell(), getActionScriptProject());
        
        // The pane's UI is created before the observer is attached, so building it cannot trigger
        // the handler below.
        Control control = fPropertiesPane.createBuildPathsUI(parent, false);

        fPropertiesPane.addObserver(new Observer()
        {
            public void update(Observable o, Object arg)
            {
                // The pane reports which setting changed as an Integer id; ids other than the
                // three tested here are ignored.
                Integer id = (Integer) arg;

                if (id.equals(BuildPathsPropertiesPane.ID_CLASSPATH)) 
                {
                    IFlexLibraryProject flexLibProject = getFlexLibraryProject();
                    
                    if (flexLibProject != null)
                    {
                        // Marked before the update runs, so even a failed update still makes
                        // performCancel redo the links.
                        haveClasspathLinksChanged = true;
            
                        IWorkspaceRunnable runnable = new IWorkspaceRunnable () 
                        {
                            public void run (IProgressMonitor monitor) throws CoreException 
                            {
                                IClasspathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getClasspathLinkUpdater();
                                
                                // Links are rebuilt from the pane's current, not yet applied,
                                // class path, and the class list is then refreshed to match the
                                // new links.
                                linkUpdater.updateClasspathLinks(flexLibProject, fPropertiesPane.getClassPath(), null);
            
                                fPropertiesPane.refreshClasses();
                            }
                        };
            
                        try
                        {
                            // Runs under the modify rule of the library project only, with
                            // AVOID_UPDATE so resource change notifications are batched until the
                            // runnable ends; failures are only logged.
                            FlexWorkspaceRunner.run(runnable, ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(flexLibProject.getProject()), IWorkspace.AVOID_UPDATE, null);
                        }
                        catch (CoreException e)
                        {
                            FlexProjectCore.log(null, e);
                        }
                    }
                }
                else
                if (id.equals(BuildPathsPropertiesPane.ID_OUTPUT_FOLDER) || id.equals(BuildPathsPropertiesPane.ID_ROOT_URL))
                {
                    // Validation works on a fresh clone, so the project's stored settings stay
                    // untouched until applyProjectSettings.
                    IMutableActionScriptProjectSettings asSettings = getActionScriptProject().getProjectSettingsClone();
                    
                    if (asSettings != null)
                    {
                        if (id.equals(BuildPathsPropertiesPane.ID_OUTPUT_FOLDER))
                        {
                            if (fPropertiesPane.getOutputFolderLocation() == null)
                                asSettings.setOutputFolderLocation(null);
                                
                            // When the pane has no location, null is applied to the clone both
                            // before and after the folder is set.
                            asSettings.setOutputFolder(fPropertiesPane.getOutputFolder());
                            asSettings.setOutputFolderLocation(fPropertiesPane.getOutputFolderLocation());
                        }
                        else
                        {
                            assert id.equals(BuildPathsPropertiesPane.ID_ROOT_URL);
                            
                            asSettings.setRootURL(fPropertiesPane.getRootURL());
                        }
                        
                        // An ERROR status shows the message and makes the page invalid; a WARNING
                        // or INFO status clears the error line, shows the text as a warning and
                        // keeps the page valid. Either way the handler stops here and skips the
                        // Flex checks below.
                        IStatus status = asSettings.validate(false);
                        
                        if (!status.isOK())
                        {
                            if (status.getSeverity() == IStatus.ERROR)
                            {
                                setErrorMessage(status.getMessage());
                            }
                            else
                            {
                                setErrorMessage(null);
                                setMessage(status.getMessage(), IMessageProvider.WARNING);
                            }
        
                           setValid(status.getSeverity() != IStatus.ERROR);
        
                            return;
                        }
                    }
                    
                    if (id.equals(BuildPathsPropertiesPane.ID_OUTPUT_FOLDER))
                    {
                        IFlexProject flexProject = getFlexProject();
                        
                        if (flexProject != null)
                        {
                            // For a Flex project the check uses the project's current Flex
                            // settings, not the edited clone.
                            IFlexProjectSettings flexDescription = flexProject.getFlexProjectSettings();
                            
                            IStatus status = flexDescription.validate();
        
                            if (!status.isOK())
                            {
                                if (status.getSeverity() == IStatus.ERROR)
                                {
                                    setErrorMessage(status.getMessage());
                                }
                                else
                                {
                                    setErrorMessage(null);
                                    setMessage(status.getMessage(), IMessageProvider.WARNING);
                                }
            
                               setValid(status.getSeverity() != IStatus.ERROR);
            
                                return;
                            }

                        }
                    }
                    
                    // Reached only when every check passed, so any earlier message is cleared and
                    // the page is valid again.
                    setErrorMessage(null);
                    setMessage(null);
                    setValid(true);
                }
                
            }
        });           

		// Each new page starts with no pending link changes; only edits made after this point set
		// the flag.
		haveClasspathLinksChanged = false;
			
		return control;
	}

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.project.properties.AbstractFlexProjectPropertyPage#applyProjectSettings()
     */
    protected boolean applyProjectSettings()
    {
        // Becomes true as soon as any single value differs; if none do, nothing is written and
        // true is returned.
        boolean changed = false;
        
        IPath outputFolder = fPropertiesPane.getOutputFolder();
        IPath outputFolderLocation = fPropertiesPane.getOutputFolderLocation();
        String rootURL = fPropertiesPane.getRootURL();

        IActionScriptProject actionScriptProject = getActionScriptProject();   
        IMutableActionScriptProjectSettings settings = actionScriptProject.getProjectSettingsClone();

        // A null location in the pane always counts as a change, even if the stored location was
        // already null.
        if (fPropertiesPane.getOutputFolderLocation() == null)
        {
            settings.setOutputFolderLocation(null);
            changed = true;
        }

        // Output folders are compared with PathUtils.arePathsEqual, while location, root URL and
        // source folder use the inherited equals helper.
        if (!PathUtils.arePathsEqual(settings.getOutputFolder(), outputFolder))
        {
            settings.setOutputFolder(outputFolder);
            changed = true;
        }

        if (!equals(settings.getOutputFolderLocation(), outputFolderLocation))
        {
            settings.setOutputFolderLocation(outputFolderLocation);
            changed = true;
        }

        if (!equals(settings.getRootURL(), rootURL))
        {
            settings.setRootURL(rootURL);
            changed = true;
        }

        if (!equals(settings.getSourceFolder(), fPropertiesPane.getSourceFolder()))
        {
            settings.setSourceFolder(fPropertiesPane.getSourceFolder());
            changed = true;
        }

        // Class path and library path rely on the pane's own change flags instead of comparing
        // values; the library path and its source attachment paths are always written together.
        if (fPropertiesPane.hasClassPathChanged())
        {
            settings.setSourcePath(fPropertiesPane.getClassPath());
            changed = true;
        }

        if (fPropertiesPane.hasLibraryPathChanged())
        {
            settings.setLibraryPath(fPropertiesPane.getLibraryPath());
            settings.setSourceAttachmentPaths(fPropertiesPane.getSourcePath());
            changed = true;
        }

        if (fPropertiesPane.hasIncludeClassesChanged() || fPropertiesPane.hasIncludeResourcesChanged())
        {
            assert fPropertiesPane.getIncludeClasses() != null;

            // This cast relies on include class or include resource changes being reported only
            // when the clone is library settings.
            IMutableFlexLibraryProjectSettings flexLibSettings = (IMutableFlexLibraryProjectSettings) settings;

            if (fPropertiesPane.hasIncludeClassesChanged())
                flexLibSettings.setIncludeClasses(fPropertiesPane.getIncludeClasses());

            if (fPropertiesPane.hasIncludeResourcesChanged())
                flexLibSettings.setIncludeFiles(fPropertiesPane.getIncludeResources());

            changed = true;
        }
        
        // setProjectDescription's result is what tells the caller whether saving worked.
        if (changed)
            return setProjectDescription(actionScriptProject, settings);

        return true;
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.project.properties.AbstractFlexProjectPropertyPage#performCancel()
     */
    public boolean performCancel()
    {
        try
        {
            // Restores the auto build value captured in createContents before the dialog closes.
            FlexProjectUI.setAutoBuild(fOldAutoBuild);
        }
        catch (CoreException e)
        {
            CommonPlugin.log("Failed to reset auto build option.", e); //$NON-NLS-1$
        }
        
        if (haveClasspathLinksChanged)
        {
            // Live class path edits already changed links in the workspace, so on cancel the
            // updater runs again for the project without the pane's edited class path.
            IClasspathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getClasspathLinkUpdater();
            
            linkUpdater.updateClasspathLinks(getActionScriptProject(), null);
        }
        
		return super.performCancel();
	}
	
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.project.properties.AbstractFlexProjectPropertyPage#performOk()
     */
    public boolean performOk()
    {
        try
        {
            // Auto build is restored before the superclass handles OK, so OK and Cancel both leave
            // auto build as it was before the page opened.
            FlexProjectUI.setAutoBuild(fOldAutoBuild);
        }
        catch (CoreException e)
        {
            CommonPlugin.log("Failed to reset auto build option.", e); //$NON-NLS-1$
        }
    
        return super.performOk();    
    }
}
