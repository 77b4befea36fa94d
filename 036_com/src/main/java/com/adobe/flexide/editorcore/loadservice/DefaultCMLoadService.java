/*
 * Default code model load service: registers projects with the code model registrar, using
 * CodeModelProjectLoadDialog when a live shell is given and registering directly otherwise.
 * Overloads without a shell look up the active workbench window's shell. The file-based variant
 * maps a file's filesystem location to the projects holding it before delegating to loadProjects.
 * Failures come back as IStatus values rather than thrown exceptions.
 */
package com.adobe.flexide.editorcore.loadservice;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DefaultCMLoadService implements ICMLoadService
{
    public IStatus loadProject(IProject project, Shell activeShell)
    {
        // An inaccessible project yields a WARNING; an accessible project that is already
        // registered returns OK without doing any work.
        if (project.isAccessible())
        {
            if (!CMFactory.getRegistrar().isProjectRegistered(project))
            {
                try
                {
                    // A disposed shell is treated like no shell, so loading falls back to the
                    // headless path.
                    if (activeShell != null && !activeShell.isDisposed())
                    {
                        CodeModelProjectLoadDialog dialog = new CodeModelProjectLoadDialog(activeShell);
                        dialog.runLoadProject(project);
                    }
                    else // headless case
                    {
                        CMFactory.getRegistrar().registerProject(project, null);
                    }
                }
                catch (Exception e)
                {
                    // Any exception from the dialog or registrar, including InterruptedException,
                    // becomes an ERROR status that carries the cause.
                    return new Status(
                        IStatus.ERROR,
                        "com.adobe.flexide.editorcore",
                        Messages.getString("DefaultCMLoadService.CouldNotLoad"), //$NON-NLS-1$
                        e);
                }
            } 
            return Status.OK_STATUS;
        }
        return new Status(
            IStatus.WARNING,
            "com.adobe.flexide.editorcore",
            Messages.getString("DefaultCMLoadService.ProjectNotAccessible")); //$NON-NLS-1$
    }

    public IStatus loadProject(IProject project)
    {
        return loadProject(project, getActiveShell());
    }
    
    private Shell getActiveShell()
    {
        // Stays null when the workbench isn't running or has no active window, which sends callers
        // down the headless path.
        Shell currentShell = null;
        if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)
        {
            currentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        }
        return currentShell;
    }
    
    public IStatus loadProjectsForFile(IFile file, Shell activeShell)
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // getLocation is null when the file has no local filesystem location; that case reports
        // the same not-accessible warning as loadProject.
        IPath location = file.getLocation();
        if (location != null)
        {
            // One IFile is returned for each workspace resource mapped to this location, so each
            // project containing such a file is collected.
            IFile[] files = workspace.getRoot().findFilesForLocation(location);
            ArrayList<IProject> projectList = new ArrayList<IProject>();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i] != null)
                    projectList.add(files[i].getProject());
            }
            // An empty array reaches loadProjects and comes back OK with nothing loaded.
            return loadProjects(projectList.toArray(new IProject[projectList.size()]), activeShell);
        }
        return new Status(
            IStatus.WARNING,
            "com.adobe.flexide.editorcore",
            Messages.getString("DefaultCMLoadService.ProjectNotAccessible")); //$NON-NLS-1$    	
    }

    public IStatus loadProjectsForFile(IFile file)
    {
        return loadProjectsForFile(file, getActiveShell());            
    }

    public IStatus loadProjects(IProject[] projects, Shell activeShell)
    {
        // Filtering before choosing a path means an array with every project registered or
        // inaccessible returns OK without opening a dialog; unlike loadProject, inaccessible
        // projects produce no warning.
        ArrayList<IProject> projectsToLoad = new ArrayList<IProject>(projects.length);
        for (int i = 0; i < projects.length; i++)
        {
            if (projects[i].isAccessible())
            {
                if (!CMFactory.getRegistrar().isProjectRegistered(projects[i]))
                {
                    projectsToLoad.add(projects[i]);
                }
            }
        }

        try
        {
            if (projectsToLoad.size() > 0)
            {
                if (activeShell != null && !activeShell.isDisposed())
                {
                    // The static helper checks accessibility and registration again before
                    // creating its dialog.
                    CodeModelProjectLoadDialog.runLoadProjects(activeShell, projectsToLoad.toArray(new IProject[projectsToLoad
                        .size()]));

                }
                else
                // headless case
                {
                    // The headless path registers the filtered projects with no progress listener.
                    CMFactory.getRegistrar().registerProjects(projectsToLoad.toArray(new IProject[projectsToLoad.size()]), null);
                }
            }
        }
        catch (Exception e)
        {
            return new Status(
                IStatus.ERROR,
                "com.adobe.flexide.editorcore",
                Messages.getString("DefaultCMLoadService.CouldNotLoad"), //$NON-NLS-1$
                e);
        }

        return Status.OK_STATUS;
    }

    public IStatus loadProjects(IProject[] projects)
    {
        return loadProjects(projects, getActiveShell());
    }


}
