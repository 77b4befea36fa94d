package com.adobe.flexide.editorcore.loadservice;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

/**
 * Represents a service that knows how to take different kinds of code model objects and 
 * instructs the code model to load these objects (projects, libraries, etc.)
 */
public interface ICMLoadService
{
    
    /**
     * Makes sure that the given project is loaded into the code model.  If the
     * calling method is running on the UI thread with the workbench window open,
     * then a progress dialog will open to show the progress. 
     * @param project
     * @return The status of the load operation.
     */
    public IStatus loadProject(IProject project);
    
    /**
     * Makes sure that the given projects are loaded into the code model.  If the
     * calling method is running on the UI thread with the workbench window open,
     * then a progress dialog will open to show the progress. 
     * @param projects
     * @return The status of the load operation.
     */
    public IStatus loadProjects(IProject[] projects);
    
    /**
     * Loads the projects that are referenced by the given file.
     * @param file
     * @return The status of the load operation.
     */
    public IStatus loadProjectsForFile(IFile file);
        
    /**
     * Use to specifiy a parent shell.  This may be needed in some cases.
     * See loadProject(IProject project).
     * @param project
     * @param shell
     */
    public IStatus loadProject(IProject project, Shell shell);
    
    /**
     * Use to specifiy a parent shell.  This may be needed in some cases.
     * See loadProject(IProject project).
     * @param project
     * @param shell
     */
    public IStatus loadProjects(IProject[] project, Shell shell);
    
    /**
     * Loads the projects that are referenced by the given file.
     * @param file
     * @param activeShell
     * @return The status of the load operation.
     */
    public IStatus loadProjectsForFile(IFile file, Shell activeShell);

}
