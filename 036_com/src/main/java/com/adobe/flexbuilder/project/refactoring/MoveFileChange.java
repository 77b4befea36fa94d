package com.adobe.flexbuilder.project.refactoring;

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
 * MoveFileChange moves a file in the workspace. Performing it returns the
 * change that moves the file back.
 */
public class MoveFileChange extends Change
{

	private IPath fSrc;
	private IPath fDest;

	/**
	 * This constructor is used to create an object that move a file
	 * 
	 * @param src
	 *            The Path of the file to rename
	 * @param dest
	 *            The Path of the file once renamed
	 */
	public MoveFileChange(IPath src, IPath dest)
	{
		// Both paths are workspace-relative full paths, as findMember and getFile(fDest) require.
		fSrc = src;
		fDest = dest;
	}
	
	@Override
	public Object getModifiedElement()
	{
		return fSrc;
	}

	@Override
	public String getName()
	{
		return MessageFormat.format(Messages.getString("MoveFileChange.Name"), //$NON-NLS-1$
			new String[]{fSrc.toOSString(), fDest.toOSString()});
	}

	@Override
	public void initializeValidationData(IProgressMonitor pm)
	{

	}

	@Override
	public RefactoringStatus isValid(IProgressMonitor pm)
		throws CoreException, OperationCanceledException
	{
		return new RefactoringStatus();
	}

	@Override
	public Change perform(IProgressMonitor pm) throws CoreException
	{
		// Finds nothing, or finds a folder, when the source is gone or not a file; then null is
		// returned and no undo change is produced.
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(fSrc);
		if (resource instanceof IFile)
		{

			final IPath oldPath = resource.getFullPath();
			final IResource resource1 = resource;

			// The rule covers both source and destination, so the move runs without other
			// workspace jobs touching either one.
			ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRuleFactory().moveRule(resource,
				ResourcesPlugin.getWorkspace().getRoot().getFile(fDest));

			WorkspaceModifyOperation op = new WorkspaceModifyOperation(rule)
			{
				@Override
				protected void execute(IProgressMonitor monitor) throws CoreException,
						InvocationTargetException, InterruptedException
				{
					((IFile)resource1).move(fDest, true, true, monitor);
				}

			};

			try
			{
				op.run(pm);
			}
			catch (InvocationTargetException e)
			{
				// A failed move passes its error on to the caller; an interrupted move returns
				// null, meaning no undo change.
				Throwable t = e.getTargetException();
				if (t instanceof CoreException)
					throw (CoreException)t;
				if (t instanceof RuntimeException)
					throw (RuntimeException)t;
				if (t instanceof Error)
					throw (Error)t;
				return null;
			}
			catch (InterruptedException e)
			{
				return null;
			}
			// The undo change swaps the two paths, moving the file back from fDest to its old full
			// path.
			return new MoveFileChange(fDest, oldPath);
		}
		return null;
	}
}
