/*
 * Holds the plan for a move refactoring: folders to create, folders to delete, files to move and
 * package renamings. A caller fills the plan through the add methods, then reads it back or
 * queries it. It can also call validate, which checks every entry against the current workspace.
 * Problems are recorded in a RefactoringStatus rather than thrown, so one validate call reports
 * every conflict at once. The list getters return the plan's own lists, so a caller's edits change
 * the plan. getPackageRenamings returns an array copy instead.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public final class MovePlan
{

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	class PackageRenaming
	{

		/**
		 * Container of the package before renaming, kept with the old and new dotted names.
		 */
		IContainer fOldFolder;

		String fOldName;

		String fNewName;

		PackageRenaming(IContainer oldFolder, String oldName, String newName)
		{
			this.fOldFolder = oldFolder;
			this.fOldName = oldName;
			this.fNewName = newName;
		}

		public String toString()
		{
			// Used for debugging output only, e.g. "a.b --> a.c".
			return this.fOldName + " --> " + this.fNewName; //$NON-NLS-1$
		}

	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	private ArrayList<IPath> fFoldersToCreate = new ArrayList<IPath>();

	private ArrayList<IPath> fFoldersToDelete = new ArrayList<IPath>();

	private ArrayList<MoveSubject> fFilesToMove = new ArrayList<MoveSubject>();

	private ArrayList<PackageRenaming> fPackageRenamings = new ArrayList<PackageRenaming>();

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public MovePlan()
	{
		// Conscious nothing
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public void addFolderToCreate(IPath folder)
	{
		this.fFoldersToCreate.add(folder);
	}

	public List<IPath> getFoldersToCreate()
	{
		return this.fFoldersToCreate;
	}

	public void addFolderToDelete(IPath folder)
	{
		this.fFoldersToDelete.add(folder);
	}

	public List<IPath> getFoldersToDelete()
	{
		return this.fFoldersToDelete;
	}

	public void addFileToMove(MoveSubject file)
	{
		this.fFilesToMove.add(file);
	}

	public List<MoveSubject> getFilesToMove()
	{
		return this.fFilesToMove;
	}

	public void addPackageRenaming(IContainer oldFolder, String oldName, String newName)
	{
		this.fPackageRenamings.add(new PackageRenaming(oldFolder, oldName, newName));
	}

	public PackageRenaming[] getPackageRenamings()
	{
		return this.fPackageRenamings.toArray(new PackageRenaming[0]);
	}

	public boolean fileIsToBeMoved(IPath fileLocation)
	{
		// Compares file-system locations (getLocation), not workspace paths, in a linear scan; an
		// empty plan always gives false.
		for (Iterator iterator = this.fFilesToMove.iterator(); iterator.hasNext();)
		{
			MoveSubject curFile = (MoveSubject) iterator.next();

			if (curFile.getFile().getLocation().equals(fileLocation))
				return true;
		}

		return false;
	}

	/**
	 * Returns false unless both locations belong to planned moves; passing the same location twice
	 * matches one subject against itself and gives true.
	 */
	public boolean filesHaveSameDestinationFolder(IPath fileLocation1, IPath fileLocation2)
	{
		MoveSubject subject1 = null;
		MoveSubject subject2 = null;
		for (MoveSubject curSubject : fFilesToMove)
		{
			if (curSubject.getFile().getLocation().equals(fileLocation1))
			{
				subject1 = curSubject;
			}
			if (curSubject.getFile().getLocation().equals(fileLocation2))
			{
				subject2 = curSubject;
			}
			// Stops scanning as soon as both subjects are found.
			if (subject1 != null && subject2 != null)
			{
				break;
			}
		}
		if (subject1 == null || subject2 == null)
			return false;
		IPath dest1 = subject1.getDestFolder();
		IPath dest2 = subject2.getDestFolder();
		return dest1.equals(dest2);
	}

	public void validate(RefactoringStatus status)
	{
		// Collects folders already seen so that a folder planned twice is reported on each repeat;
		// the first occurrence is accepted.
		HashSet<IPath> folderSet = new HashSet<IPath>();
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		for (IPath path : fFoldersToCreate)
		{
			String pathString = path.toOSString();
			// findMember resolves the path against the workspace root, so folder paths are
			// workspace-relative, and a folder that already exists cannot be created.
			if (workspaceRoot.findMember(path) != null)
				status.addFatalError(Messages.getString("MovePlan.FolderExists")
					+ pathString);
			if (folderSet.contains(path))
				status.addFatalError(Messages.getString("MovePlan.FolderIsCreatedTwice")
					+ pathString);
			else
				folderSet.add(path);
		}

		// Detects collisions: if a/Foo.as and b/Foo.as both move to c, both give c/Foo.as and the
		// second one gets a fatal error.
		HashSet<IPath> fileSet = new HashSet<IPath>();
		for (MoveSubject subject : fFilesToMove)
		{
			IFile file = subject.getFile();
			// A missing source is reported but the remaining checks for this subject still run.
			if (!file.exists())
			{
				String fileString = file.getFullPath().toOSString();
				status.addFatalError(Messages.getString("MovePlan.FileDoesNotExist")
					+ fileString);
			}
			IPath newPath = subject.getNewPath();
			IFile newPathFile = ResourcesPlugin.getWorkspace().getRoot().getFile(newPath);
			String destFileString = newPathFile.getFullPath().toOSString();
			if (newPathFile.exists())
			{
				status.addFatalError(Messages.getString("MovePlan.FileExists")
					+ destFileString);
			}
			if (fileSet.contains(newPath))
				status.addFatalError(Messages.getString("MovePlan.MoveThanOneFileWillBeMovedTo")
					+ destFileString);
			else
				fileSet.add(newPath);
			// Only MXML files that their project marks as applications are checked; a mismatch is
			// a warning, not a fatal error.
			if (file.getFileExtension()!= null && file.getFileExtension().equals("mxml"))
			{
				IActionScriptProject subjectProject = FlexProjectManager.getActionScriptOrFlexProject(file);
				if(subjectProject.isApplication(file))
				{
					IFlexProject destProject = FlexProjectManager.getFlexProject(subject.getDestSrcFolder());
					IContainer destProjectMainSourceContainer = destProject == null ? null : destProject.getMainSourceContainer();
					// Warns when no project is found for the destination source folder, or when
					// that folder is not the project's main source container.
					if(destProjectMainSourceContainer == null || !destProjectMainSourceContainer.equals(subject.getDestSrcFolder()))
					{
						status.addWarning(Messages.format("MovePlan.ApplicationFilesMustBeInMain",file.getName()));
					}
				}
			}
		}
	}

}
