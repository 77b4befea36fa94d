package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;

public class FileCreator
{
    /* Status codes that mean the file already exists */
    private static Set<Integer> FILE_EXISTS_ERROR_CODES = new HashSet<Integer>();

	private InputStream initialContents; 
	private IFile file; // the IDE's notion of this file
	private int numFoldersCreated = 0;

    static
    {
        // Core status codes treated as "already exists". Other failures become a general
        // FileCreatorException.
        FILE_EXISTS_ERROR_CODES.add(374);
        FILE_EXISTS_ERROR_CODES.add(275);
    }
	
	public FileCreator(IPath filePath, InputStream initialContents)
	{
		setFilePath(filePath);
		setInitialContents(initialContents);
	}
    
	public class FileCreatorException extends Exception
	{
        private static final long serialVersionUID = 1L;
	    
        public FileCreatorException(Throwable cause)
	    {
	        super(cause);
	    }
	}
	public class FileAlreadyExistsException extends FileCreatorException
	{
        private static final long serialVersionUID = 1L;
	    
        public FileAlreadyExistsException(Throwable cause)
	    {
	        super(cause);
	    }
	}
	
	public IFile getFile()
	{
		return file;
	}
	
	public int getNumFoldersCreated()
	{
		return numFoldersCreated;
	}
	
	private void setFilePath(IPath filePath)
	{
		// Treats filePath as a file-system location first; when it maps to no workspace file, it
		// falls back to reading it as a workspace path.
		file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
		if(file == null)
			file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
	}
	
	private void setInitialContents(InputStream initialContents)
	{
		this.initialContents = initialContents;
	}
	
	/**
	 * Runs the file creation process with a File's IFile already in position.
	 * 
	 * @param context
	 * @param container
	 * 
	 * @return an IFile; will be null if run() failed or was cancelled
	 */
	public IFile create(IRunnableContext context, Shell container)
	{
	    return create(context, container, false);
	}
	
    /**
     * Runs the file creation process with a File's IFile already in position.
     * 
     * @param context
     * @param container
     * @param overwrite replace the file if it already exists
     * 
     * @return an IFile; will be null if run() failed or was cancelled
     */
    public IFile create(IRunnableContext context, Shell container, boolean overwrite)
    {
        try 
        {
            try
            {
                return create(context, overwrite);
            }
            catch (final FileAlreadyExistsException exists)
            {
                try
                {
                    // If the file already exists, then get the IFile
                    file.refreshLocal(IResource.DEPTH_ZERO, null);
                    return file;
                }
                catch (CoreException e)
                {
                    throw new FileCreatorException(e);
                }
            }
        }
        catch (FileCreatorException ex)
        {
            // Core errors show their status in an error dialog. Anything else is logged and shown
            // as an internal error with the cause's message.
            if (ex.getCause() instanceof CoreException)
            {
                ErrorDialog.openError(
                        container,
                        Messages.getString("FileCreator.errorTitle"), //$NON-NLS-1$
                        null,
                        ((CoreException)ex.getCause()).getStatus());
            }
            else
            {
            	GlobalLog.log("Error in FileCreator.create()", ex); //$NON-NLS-1$
                MessageDialog.openError(
                        container,
                        Messages.getString("FileCreator.internalErrorTitle"), //$NON-NLS-1$
                        Messages.format(
                                "FileCreator.internalErrorMessage",                             //$NON-NLS-1$
                                new Object[] { ex.getCause().getMessage() }));
            }
        }
        return null;
    }
	
	/**
	 * Runs the file creation process with a File's IFile already in position.
	 * Missing parent folders are created.
	 * 
	 * @param context
	 * @param overwrite if true, an existing file is deleted and created again
	 * 
	 * @return an IFile; will be null if run() was cancelled
	 * @throws FileAlreadyExistsException if the file exists and overwrite is not true
	 * @throws FileCreatorException if another error occurs
	 */
	public IFile create(IRunnableContext context, boolean overwrite) throws FileAlreadyExistsException, FileCreatorException
	{		
	    assert file != null;
	    
	    IFile newFileHandle = file; // maintains a final copy of the file
		WorkspaceModifyOperation op = new WorkspaceModifyOperation(
		        createRule(newFileHandle)) 
		{
			protected void execute(IProgressMonitor monitor) throws CoreException 
			{
			    // Create the task
				try 
				{
					// 2000 ticks, split evenly between generating the project container and
					// creating the file.
					monitor.beginTask(Messages.getString("FileCreator.newFileProgress"), 2000);  //$NON-NLS-1$
					// create all the project folders automatically
				    ContainerGenerator generator = new ContainerGenerator(newFileHandle.getProject().getFullPath());
				    generator.generateContainer(new SubProgressMonitor(monitor, 1000));
					createFile(newFileHandle, overwrite, new SubProgressMonitor(monitor, 1000)); 
				} 
				finally 
				{
					monitor.done();
				}
			}
		};
		try 
		{
		    if (context != null)
		        context.run(true, true, op);
		    else
		        op.run(new NullProgressMonitor());
			return newFileHandle;
		} 
		catch (InterruptedException e) 
		{
		}
		catch (InvocationTargetException e) 
		{
		    if (e.getTargetException() instanceof CoreException)
		    {
		        CoreException coreEx = (CoreException)e.getTargetException();
		        if (FILE_EXISTS_ERROR_CODES.contains(coreEx.getStatus().getCode()))
		                throw new FileAlreadyExistsException(e.getTargetException());
		    }
		    
			throw new FileCreatorException(e.getTargetException());
		}
		return null;
	}
	
	protected void createFile(IFile fileHandle, boolean overwrite, IProgressMonitor monitor) throws CoreException
	{
        // A FileCreator is single-use, because the folder count and the consumed contents stream
        // would be wrong on a second call.
        assert(numFoldersCreated == 0); 
        
        // Null contents create an empty file.
        if (initialContents == null)
        	initialContents =  new ByteArrayInputStream(new byte[0]);
        
        // go backward and create all the ancestor folders
        // if necessary (if file in non-existent folder)
        IPath path= fileHandle.getFullPath();
        IWorkspaceRoot root= ResourcesPlugin.getWorkspace().getRoot();
        
        int numSegments = path.segmentCount();
        // Paths with two or fewer segments (project/file) have no folders to create. Otherwise
        // ancestors are created from just below the project downward; e.g. with /p/a/b/f.as, i
        // runs 2 then 1, creating /p/a and then /p/a/b.
        if (numSegments > 2 && !root.getFolder(path.removeLastSegments(1)).exists()) 
        {
            for (int i= numSegments - 2; i > 0; i--) 
            {
                IFolder folder = root.getFolder(path.removeLastSegments(i));
                if (!folder.exists()) 
                {
                    folder.create(false, true, monitor);
                    ++numFoldersCreated;
                }
            }
        }
        
        if (overwrite && fileHandle.exists())
        {
            // A read-only file must be approved through validateEdit before it is deleted; a
            // refusal cancels the whole operation.
            if (fileHandle.isReadOnly()) 
            {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IStatus status = workspace.validateEdit(new IFile[]{fileHandle}, FlexProjectCore.getActiveShell());
                if (!status.isOK()) 
                {
                    throw new OperationCanceledException();
                }        
            }

            fileHandle.delete(false, monitor);
        }

        fileHandle.create(initialContents, false, monitor);
        
        if (monitor.isCanceled())
        {
            throw new OperationCanceledException();
        }	    
	}

    protected static ISchedulingRule createRule(IResource newFileHandle)
    {
        // A null rule makes the operation lock the whole workspace.
        return null;
    }
}
