/*
 * Runs a one-page JFace wizard that either adds the Flash Pro nature to an existing ActionScript
 * project or creates a new project tied to a target FLA or XFL file. The constructor picks the
 * mode: a null project makes the page show its location controls, and performFinish branches on
 * the same null test. After a successful create, the new project is kept so that
 * getASProjectLocation can report where it lives.
 */
package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class FlashProProjectWizard extends Wizard implements INewWizard
{
    private FlashProProjectWizardPage propsPage;
    private IActionScriptProject asProject;
    private String title;

    /**
     * Adds the FlashPro nature to an existing ActionScript project.
     */
    public FlashProProjectWizard(IActionScriptProject asProject, String title)
    {
        super();
        this.title = title;
        this.asProject = asProject;
    }
    
    /**
     * Creates a new ActionScript project linked to a Flash Pro target FLA.
     */
    public FlashProProjectWizard()
    {
        super();
        this.title = FlashProProjectUtils.getString("wizardTitle"); //$NON-NLS-1$
        this.asProject = null;
    }
    
    public void addPages()
    {
        setWindowTitle(FlashProProjectUtils.getString("wizardWindowTitle")); //$NON-NLS-1$
        propsPage = new FlashProProjectWizardPage(asProject == null, FlashProProjectUtils.getString("wizardPageName"), //$NON-NLS-1$
                                                    title, null);
        addPage(propsPage);
    }
    
    /**
     * Returns false, which keeps the wizard open, when the page holds no target FLA; an empty
     * string counts as none.
     */
    public boolean performFinish()
    {
        if (propsPage != null)
        {
            String targetFLA = propsPage.getTargetFLA();
            if (targetFLA != null && targetFLA.length() > 0)
            {
                if (asProject != null)
                {
                    FlashProProjectUtils.addFlashProNatureToProject(asProject, targetFLA);
                }
                else
                {
                    String location = propsPage.getLocation();
                    // Replaces the null project with the created one, so later calls to
                    // getASProjectLocation return its location.
                    asProject = FlashProProjectUtils.createNewFlashProProject(location, targetFLA, getContainer());
                }
                return true;
            }
        }
        return false;
    }
    
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
    }
    
    /**
     * The page calls this to pick the starting folder of its browse dialogs; it returns null when
     * there is no project or the project has no location.
     */
    public IPath getASProjectLocation()
    {
        if (asProject != null)
        {
            IProject proj = asProject.getProject();
            if (proj != null)
                return proj.getLocation();
        }
       return null;
    }
}
