/*
 * Rewrites a Flex library project's list of included classes to follow class renames, additions
 * and deletions. Callers fill three collections through addChange, addClassToAdd and
 * addClassToDelete. perform then applies them in one pass over the current list and saves the
 * settings. It returns a second instance, built with the private constructor, that holds the
 * previous list as it was; that instance's perform just writes the list back. compareTo orders
 * changes by project name, ignoring case.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class LibraryProjectIncludedClassChange extends Change implements Comparable<LibraryProjectIncludedClassChange> 
{
    private IFlexLibraryProject fProject;
    private HashMap<String /* oldType */, String /* newType */> fOldToNewClassMap;
    private HashSet<String /* newType */> fClassesToAdd;
    private HashSet<String /* oldType */> fClassesToDelete;
    /**
     * Set only in undo instances, which leave the three collections null; perform reads those
     * collections only when this field is null.
     */
    private String[] fIncludeClasses;

    public LibraryProjectIncludedClassChange(IFlexLibraryProject rootProject)
    {
        fProject = rootProject;
        fOldToNewClassMap = new HashMap<String, String>();
        fClassesToAdd = new HashSet<String>();
        fClassesToDelete = new HashSet<String>();
    }

    private LibraryProjectIncludedClassChange(IFlexLibraryProject rootProject, String[] includeClasses) 
    {
        fProject = rootProject;
        fIncludeClasses = includeClasses;
    }

    public void addChange(String oldType, String newType) 
    {
    	fOldToNewClassMap.put(oldType, newType);    	
    }
    
    public void addClassToAdd(String newType) 
    {
    	fClassesToAdd.add(newType);    	
    }
    
    public void addClassToDelete(String oldType) 
    {
    	fClassesToDelete.add(oldType);    	
    }
    

    public Object getModifiedElement() 
    {
        return fProject;
    }

    public String getName() 
    {
        return MessageFormat.format(Messages.getString("LibraryUpdater.info"), fProject.getProject().getName()); //$NON-NLS-1$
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
        IMutableFlexLibraryProjectSettings projectSettings = fProject.getFlexLibraryProjectSettingsClone();

        pm.beginTask(getName(), IProgressMonitor.UNKNOWN);

        String[] projectClasses = projectSettings.getIncludeClasses();
        // Note: using LinkedHashSet to preserve order
        LinkedHashSet<String> newList = new LinkedHashSet<String>();
        // Settings are written back only when something was renamed, deleted or added.
        boolean changed = false;
         
        if (fIncludeClasses == null)
        {
            for (String curClass : projectClasses)
            {
                // Deletion wins over renaming when a class appears in both. Example: with [a.A,
                // b.B], a.A mapped to a.C, b.B deleted and d.D added, the new list is [a.C, d.D].
                if (fClassesToDelete.contains(curClass))
                {
                    changed = true;
                }
                else if (fOldToNewClassMap.containsKey(curClass))
                {
                    newList.add(fOldToNewClassMap.get(curClass));
                    changed = true;
                }
                else
                {
                    newList.add(curClass);
                }
            }
            // Added classes go after the surviving ones; because newList is a set, a class already
            // present keeps its first position, though changed is still set.
            for (String newClass : fClassesToAdd)
            {
                newList.add(newClass);
                changed = true;
            }        	
        }
        else
        {
        	for (String curClass : fIncludeClasses)
            {
                newList.add(curClass);
            }        	
            // An undo instance always writes its saved list back.
            changed = true;
        }
            
        if (changed) {
            projectSettings.setIncludeClasses(newList.toArray(new String[0]));
            fProject.setProjectDescription(projectSettings, pm);
        }
            
        /*
         * The returned change restores the include classes as they were before this change, in case the
         * user decides to execute any 'undo' operations on the workspace.
         */
        return new LibraryProjectIncludedClassChange(fProject, projectClasses);
    }

    public int compareTo(LibraryProjectIncludedClassChange o)
    {
        // Comparing project names case-insensitively lets several of these changes be sorted by
        // project.
        return this.fProject.getProject().getName().compareToIgnoreCase(o.fProject.getProject().getName());
    }
}
