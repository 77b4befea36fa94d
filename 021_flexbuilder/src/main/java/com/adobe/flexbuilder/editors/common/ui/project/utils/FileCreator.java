/*
 * Creates a workspace file at a given path with optional initial contents, running the work as a
 * cancelable workspace operation inside a wizard container. create resolves the file handle, makes
 * sure the project container and any missing parent folders exist, writes the file and reports
 * failures in dialogs. It returns the new handle on success and null on interruption or error.
 */
package com.adobe.flexbuilder.editors.common.ui.project.utils;

import com.adobe.flexbuilder.editors.common.ui.wizards.Messages;
import com.adobe.flexbuilder.ui.UIPlugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;

public class FileCreator
{
	private IPath filePath;
	private InputStream initialContents;

	public FileCreator(IPath filePath, InputStream initialContents)
	{

		setFilePath(filePath);
		setInitialContents(initialContents);
	}

	public void setFilePath(IPath filePath)
	{
		this.filePath = filePath;
	}

	public void setInitialContents(InputStream initialContents)
	{
		this.initialContents = initialContents;
	}

	public IFile create(IWizardContainer container)
	{
		// The path is first treated as a filesystem location; if no workspace file maps to it, it
		// is treated as a full workspace path.
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
		if (f == null)
		{
			f = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
		}
		assert f != null;
		final IFile newFileHandle = f;

		WorkspaceModifyOperation op = new WorkspaceModifyOperation(createRule(newFileHandle))
		{

			protected void execute(IProgressMonitor monitor) throws CoreException
			{
				try
				{
					// The 2000 progress units are split evenly: 1000 for generating the project
					// container and 1000 for creating the file.
					monitor.beginTask(Messages.getString("NewFlexFileWizardCreationPage.newFileProgress"), 2000);
					ContainerGenerator generator = new ContainerGenerator(newFileHandle.getProject().getFullPath());
					generator.generateContainer(new SubProgressMonitor(monitor, 1000));

					createFile(newFileHandle, new SubProgressMonitor(monitor, 1000));
				}
				finally
				{
					monitor.done();
				}
			}
		};

		try
		{
			// Runs the operation forked and cancelable; a cancelled or interrupted run arrives as
			// InterruptedException.
			container.run(true, true, op);
		}
		catch (InterruptedException e)
		{
			return null;
		}
		catch (InvocationTargetException e)
		{
			// A CoreException carries a status, so it is shown as-is; any other cause is logged
			// and its message is shown in a generic internal-error dialog.
			if (e.getTargetException() instanceof CoreException)
			{
				ErrorDialog.openError(container.getShell(), Messages
					.getString("NewFlexFileWizardCreationPage.errorTitle"), null,
					((CoreException) e.getTargetException()).getStatus());
			}
			else
			{
				UIPlugin.log("Error in NewFlexFileWizardCreationPage.createNewFile()", e);

				MessageDialog.openError(container.getShell(),
					Messages.getString("NewFlexFileWizardCreationPage.internalErrorTitle"), Messages
						.format("NewFlexFileWizardCreationPage.internalErrorMessage",
							new Object[] { e.getTargetException().getMessage() }));
			}
			return null;
		}
		return newFileHandle;
	}

	protected static ISchedulingRule createRule(IResource resource)
	{
		return null;
	}

	protected void createFile(IFile fileHandle, IProgressMonitor monitor) throws CoreException
	{
		// Null contents become an empty stream, so the file is created empty rather than failing.
		if (initialContents == null)
		{
			initialContents = new ByteArrayInputStream(new byte[0]);
		}
		try
		{
			// Obtain the folder of the new file
			IPath path = fileHandle.getFullPath();
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			int numSegments = path.segmentCount();
			// Parent folders are checked only when the file is not directly inside a project (more
			// than two segments) and its immediate folder is missing.
			if (numSegments > 2 && !root.getFolder(path.removeLastSegments(1)).exists())
			{
				// If the immediate containing folder doesnt exist obtain the
				// containers
				// And check if all of them exist, if not create them.
				for (int i = numSegments - 2; i > 0; i--)
				{
					IFolder folder = root.getFolder(path.removeLastSegments(i));
					if (!folder.exists())
					{
						folder.create(false, true, monitor);
					}
				}
			}
			fileHandle.create(initialContents, false, monitor);
		}
		catch (CoreException e)
		{
			// If the path is already occupied (status code 374), refresh the
			// existing resource. For any other core error, rethrow as is.
			if (e.getStatus().getCode() == 374)
			{
				fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
			}
			else
			{
				throw e;
			}
		}
		// A cancel request is checked only after creation, so a file created before the cancel
		// remains in place.
		if (monitor.isCanceled())
		{
			throw new OperationCanceledException();
		}
	}
}
