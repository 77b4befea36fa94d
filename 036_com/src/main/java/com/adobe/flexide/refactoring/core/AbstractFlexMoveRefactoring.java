/*
 * Base for move refactorings driven by a FlexMoveRefactoringProcessor. It holds the user's choices
 * on updating code and text references, plus a status that subclasses or callers can record. It
 * also has a helper that checks whether a container holds subfolders. Subclasses build the move
 * plan and load the projects it needs.
 */
package com.adobe.flexide.refactoring.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;

public abstract class AbstractFlexMoveRefactoring extends ProcessorBasedRefactoring 
{
	protected boolean fUpdateReferences = true;
	protected boolean fUpdateTextReferences = false;
	protected IStatus fStatus;
	
	
	AbstractFlexMoveRefactoring() 
	{
	    super(new FlexMoveRefactoringProcessor());
	}

	
	/**
	 * 
	 * @return A plan that captures the full extent of a move refactoring
	 */
	public abstract MovePlan buildMovePlan(RefactoringStatus validationStatus);
	/**
	 * If the refactoring for this selection is not enabled loads all projects that cannot be 
	 * enabled.
	 */
	public abstract void loadNecessaryProjects();
	
	public boolean getUpdateReferences() 
	{
		return fUpdateReferences;
	}
	
	public void setUpdateReferences(boolean updateReferences) 
	{
		fUpdateReferences= updateReferences;
	}
	
	public boolean getUpdateTextReferences() 
	{
		return fUpdateTextReferences;
	}

	public void setUpdateTextReferences(boolean updateTextReferences) 
	{
		fUpdateTextReferences= updateTextReferences;
	}
		
	public IStatus getStatus()
	{
		return fStatus;
	}
	
	public void setStatus(int severity, String message)
	{
		// Each call replaces any earlier status; the constant string is the plugin id reported
		// with it.
		fStatus = new Status( severity, "com.adobe.flexide.refactoring.core", message );
	}
	
	
	/**
	 * Only direct members are examined, and the scan stops at the first folder found. A container
	 * with only files, or no members at all, gives false.
	 */
	protected boolean containsChildFolders( IContainer folder ) throws CoreException
	{
		IResource[] members = folder.members();
		
		for( IResource member : members)
		{
			if( member instanceof IFolder)
			{
				return true;
			}
		}
		
		return false;
	}
	
	
}
