/*
 * Refactoring change that creates a workspace folder at a stored path and sorts against other such
 * changes by that path. isValid reports a fatal error when the folder already exists. perform
 * creates the folder through an IDE folder-creation operation. The change it returns deletes the
 * same path, so undo removes the folder again.
 */
package com.adobe.flexide.refactoring.core;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.resource.DeleteResourceChange;
import org.eclipse.ltk.core.refactoring.resource.ResourceChange;
import org.eclipse.ui.ide.undo.CreateFolderOperation;

/***********************************************
 * Change that creates a new folder.
 * 
 * The change is only valid if the folder does not exist yet.
 * 
 ***********************************************/
@SuppressWarnings("restriction")
public class CreateFolderChange extends ResourceChange implements Comparable<CreateFolderChange>
{
	private IPath fNewFolderPath;
	
	CreateFolderChange( IPath newFolderPath )
	{
		super();
		fNewFolderPath = newFolderPath;
	}
	
	@Override
	protected IResource getModifiedResource() 
	{
		// Returns null rather than a resource, since the folder is not meant to exist before
		// perform runs.
		return null;
	}

	@Override
	public String getName() 
	{
		return "Create folder " + fNewFolderPath.toOSString();
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException 
	{
		pm.beginTask(Messages.getString("CreateFolderChange.Creating") + fNewFolderPath.toOSString(), 1);
		// getFolder only builds a handle; nothing exists on disk until the operation executes.
		IFolder newFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(fNewFolderPath);
		try 
		{
			CreateFolderOperation op =  new CreateFolderOperation(newFolder, null, Messages.getString("CreateFolderChange.CreatingFolder"));
			// Executed directly with no UI info adaptable.
			op.execute(pm, null);
		} 
		catch (ExecutionException e) 
		{
			// A failed execution is logged, not rethrown, so perform still returns the delete
			// change.
			Activator.log(e.getLocalizedMessage(), e);
		}
		
		// Undoing this change deletes the created folder.
		return new DeleteResourceChange(fNewFolderPath, false);
	}
	
	
	@Override
    public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException 
    {
		RefactoringStatus result= new RefactoringStatus();
		
		IFolder newFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(fNewFolderPath);
		
        if (newFolder.exists()) 
        {
            result.addFatalError(Messages.getString("CreateFolderChange.FolderAlreadyExists") + newFolder.getFullPath()); //$NON-NLS-1$
            return result;
        }
       
        // An empty status lets the change be performed.
        return result;
    }
	
	@Override
	public int compareTo(CreateFolderChange o) 
	{
		String pathStringToCompare = o.fNewFolderPath.toOSString(); 
		String pathString = fNewFolderPath.toOSString();
		
		// Compares OS path strings ignoring case, so /A/b and /a/B compare as equal.
		return pathString.compareToIgnoreCase( pathStringToCompare );
	}

}
