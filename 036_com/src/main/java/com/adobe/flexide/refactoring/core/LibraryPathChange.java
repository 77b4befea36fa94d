/*
 * Adds one absolute path to an ActionScript project's library path, or removes it, as an undoable
 * refactoring change. The constructor fixes the project, the path and the direction. perform
 * writes a modified clone of the project settings back to the project and returns the opposite
 * change as its undo. isPathOnLibraryPath lets callers test beforehand whether a path is already
 * listed.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.util.PathUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class LibraryPathChange extends Change 
{
    private IActionScriptProject fProject;
	private boolean fIsAdd; // is this an add or a remove?
	/**
	 * Absolute filesystem path; it is compared against resolved entries on removal and made
	 * project-relative on addition.
	 */
	private String fAbsPath;
	
    public LibraryPathChange(IActionScriptProject rootProject, String absPath, boolean isAdd)
    {
        fProject = rootProject;
        fAbsPath = absPath;
        fIsAdd = isAdd;
    }

	/**
	 * Returns true if any library path entry's resolved path equals this string parsed as an
	 * IPath, so an entry stored relative to the project still matches once resolved.
	 */
	public static boolean isPathOnLibraryPath(IActionScriptProject project, String absPath)
	{		
		IClassPathEntry[] classPath = project.getProjectSettings().getLibraryPath();
	    for (IClassPathEntry curClassPathEntry : classPath)
	    {
	        if (new Path(absPath).equals(curClassPathEntry.getResolvedPath()))
	        {
	        	return true;
	        }
	    }
		
		return false;
	}
    
    public Object getModifiedElement() 
    {
        return fProject;
    }

    public String getName() 
    {    	
    	if (fIsAdd)
    		return Messages.format("LibraryPathChange.addToPath", fAbsPath, fProject.getProject().getName()); //$NON-NLS-1$
    	else
    		return Messages.format("LibraryPathChange.removeFromPath", fAbsPath, fProject.getProject().getName()); //$NON-NLS-1$
    }

    public void initializeValidationData(IProgressMonitor pm)
    {
    }

    public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException 
    {
        return new RefactoringStatus();
    }

    public Change perform(IProgressMonitor pm) throws CoreException
    {    	
    	IClassPathEntry[] curLibPath = fProject.getProjectSettings().getLibraryPath();
    	ArrayList<IClassPathEntry> newLibPath = new ArrayList<IClassPathEntry>();
    	
    	// Removal drops every entry that resolves to the path, so duplicates all go; the add
    	// branch keeps all current entries and appends the new one last.
    	if (fIsAdd == false)
        {
        	// Remove it from the library path
        	IPath path = new Path(fAbsPath);
        	for (IClassPathEntry curClassPathEntry : curLibPath)
            {
                if (path.equals(curClassPathEntry.getResolvedPath()) == false)
                {
                	newLibPath.add(curClassPathEntry);
                }
            }        
        }
        else
        {
        	// Add it to the library path, relative to the project
        	IPath projectRelativePath = PathUtils.absoluteToRelative(new Path(fAbsPath), 
        			fProject.getProject().getLocation());
        	// The new entry is a library-file entry built from the path after PathUtils makes it
        	// relative to the project location.
        	IClassPathEntry newClassPathEntry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, 
        															projectRelativePath.toString(),
        															fProject.getProjectSettings());
            
            newLibPath.addAll(Arrays.asList(curLibPath));
            newLibPath.add(newClassPathEntry);
        }
        
        // The edits go into a settings clone, which is then applied through setProjectDescription
        // with the progress monitor.
        IMutableActionScriptProjectSettings projectSettings = fProject.getProjectSettingsClone();
        projectSettings.setLibraryPath(newLibPath.toArray(new IClassPathEntry[0]));
        fProject.setProjectDescription(projectSettings, pm);
        
        // The undo change keeps the same path and flips the direction, so undoing an add removes
        // the entry again.
        return new LibraryPathChange(fProject, fAbsPath, fIsAdd == false ? true : false);
    }
}
