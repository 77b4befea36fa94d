/*
 * Asks the workspace whether the given files may be edited and keeps the answer. As a workspace
 * runnable it is meant to be run by the workspace. run passes the files together with the active
 * shell, which serves as the UI context for any prompt. The status lands in the public result
 * field, which stays null until run has executed.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * RefactoringFileValidator: Checks that the given files may be edited and keeps the result
 */
public class RefactoringFileValidator
	implements IWorkspaceRunnable
{

	private IFile[] fFiles;

	public IStatus result;

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public RefactoringFileValidator(IFile[] files)
	{
		this.fFiles = files;
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public void run(IProgressMonitor monitor) throws CoreException
	{
		this.result =
			ResourcesPlugin.getWorkspace()
				.validateEdit(this.fFiles, FlexProjectCore.getActiveShell());
	}

}
