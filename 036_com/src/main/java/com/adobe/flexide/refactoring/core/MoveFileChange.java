package com.adobe.flexide.refactoring.core;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Represents a change that will move a file from one location to another.
 */
public class MoveFileChange extends Change implements Comparable<MoveFileChange> {	
	
    /**
     * Both paths are full workspace paths; getFile resolves them against the workspace root.
     */
    protected IPath fSrc;
    protected IPath fDest;
	
    /** 
     * Constructs a MoveFileChange that moves the file at a given
     * source path to a given destination path.
     */
    public MoveFileChange(IPath src, IPath dest) 
    {
        fSrc = src;
        fDest = dest;
    }

    public Object getModifiedElement() 
    {
        return fSrc;
    }
    
    /** Returns the path of the file this change moves. */
    public IPath getSourcePath()
    {
    	return fSrc;
    }
    
    /** Returns the path this change will move the file to. */
    public IPath getDestinationPath()
    {
    	return fDest;
    }

    public String getName() 
    {
        String srcName = fSrc.lastSegment();
        String destName = fDest.lastSegment();
        String srcLocation = fSrc.removeLastSegments(1).toOSString();
        
        String destLocation;
        // When the file name stays the same, only the destination folder is shown in the change
        // name.
        if (srcName.equals(destName))
            destLocation = fDest.removeLastSegments(1).toOSString();
        else
            destLocation = fDest.toOSString();
        
        // 1st argument is the name of the file
        // 2nd argument is the source location of the move.
        // 3rd argument is the destination location of the move
        return MessageFormat.format(Messages.getString("MoveFileChange.Name"), srcName, srcLocation, destLocation); //$NON-NLS-1$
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
    	// Try to find the file in the workspace
    	IResource file = ResourcesPlugin.getWorkspace().getRoot().getFile(fSrc);
    	if (file instanceof IFile)
    	{
    		// Save the location of the source as the inverse change
    		IPath inversePath = file.getFullPath();
    		
    	    // Lock on the path of the moved file while we are trying
    		// to move it
    		ISchedulingRule mutex = ResourcesPlugin.getWorkspace().getRuleFactory().moveRule(
    				file, ResourcesPlugin.getWorkspace().getRoot().getFile(fDest));
    		
    		// The move runs as a workspace operation under the move rule, so other jobs cannot
    		// change the source or destination while it runs.
    		WorkspaceModifyOperation op = new WorkspaceModifyOperation(mutex) 
    		{
    			@Override
    			protected void execute(IProgressMonitor monitor) throws CoreException,
    					InvocationTargetException, InterruptedException
    			{    				
    				// Move the file to the target location
    				IFile dstFile = (IFile) file;
    				
    				// perform the actual move
    				dstFile.move(fDest,
    								true, // Force: tolerate resources out of sync with the file system
    								true, // Keep the local history
    								monitor);
    			}
    		}; 
    		
    		// Do the work here
    		try
    		{ 
    			op.run(pm);
    		}
    		catch (InvocationTargetException e)
    		{ 
    			Activator.log(e.getLocalizedMessage(), e);
                // A failed or interrupted move returns null, so no undo change is recorded.
                return null;
    		}
    		catch (InterruptedException e) 
    		{ 
                return null;
    		} 
    		
    		// return the undo change
    		return new MoveFileChange(fDest, inversePath);
    	}
    	
    	return null;
    }

    public int compareTo(MoveFileChange o)
    {
        return this.fSrc.toOSString().compareToIgnoreCase(o.fSrc.toOSString());
    }
}
