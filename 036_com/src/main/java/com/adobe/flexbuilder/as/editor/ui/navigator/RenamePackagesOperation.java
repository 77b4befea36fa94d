package com.adobe.flexbuilder.as.editor.ui.navigator;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.ICompositeOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.ide.undo.CreateFolderOperation;
import org.eclipse.ui.ide.undo.DeleteResourcesOperation;
import org.eclipse.ui.ide.undo.MoveResourcesOperation;

public class RenamePackagesOperation implements ICompositeOperation
{
	/**
	 * Undo contexts related to this operation
	 */
	private List<IUndoContext> fContexts;
	
	/**
	 * Operations in order to do files/folder moves for the package rename
	 */
	private List<MoveResourcesOperation> fMoveOperations;
	
	/**
	 * Mapped from the result of the move (the file) to which it was supposed to be.
	 * To be used for undo of moves.
	 */
	private Map<IPath, IPath> fUndoMoveOperations;
	
	/**
	 * Operation to create any folders as necessary
	 */
	private CreateFolderOperation fCreateOperation;
	
	/**
	 * Operation to delete any folders as necessary
	 */
	private DeleteResourcesOperation fDeleteOperation;

	/**
	 * Operation to delete, on undo, any folders that were created by the moves
	 */
	private DeleteResourcesOperation fUndoDeleteOperation;
	
	/**
	 * The actual package being renamed
	 */
	private FlexPackageExplorerPackage fPkg;
	
	/**
	 * The original name of the package being transformed
	 */
	private String fOriginalName; // dot separated
	
	/**
	 * the new name of the package being transformed
	 */
	private String fNewName; // dot separated
	
	/**
	 * Creates a new operation for renaming packages
	 * @param pkg The actual package to rename
	 * @param originalName The old name of the package
	 * @param newName The new name of the package.
	 */
	public RenamePackagesOperation(FlexPackageExplorerPackage pkg, String originalName, String newName)
	{
		fPkg = pkg;
		fOriginalName = originalName;
		fNewName = newName;
		
		// The plan is computed once, against the workspace as it is at construction time.
		buildOperations();
	}
	
	/**
	 * Returns the path (relative to the source root folder) on which the package
	 * is being copied to.
	 * @return A path of the form new/pkg/name
	 */
	private IPath getPackagePath()
	{
		IResource sourceRoot = fPkg.getSourceRoot().getResource();
		
		String newName = fNewName.replace(".", "/");
		String originalName = fOriginalName.replace(".", "/");
		IPath packagePath = new Path(newName).addTrailingSeparator();
		
		// Both names are turned into slash form first. For package folder /proj/src/com/old/pkg
		// under source root /proj/src, renamed from com.old.pkg to net.pkg, the prefix before the
		// last match is "/proj/src/". Removing the root leaves "/", so the result is "/net/pkg".
		// The prefix length works out only when the source root's full path is a leading part of
		// the package path.
		int replaceLocation = fPkg.getResource().getFullPath().toString().lastIndexOf(originalName);
		assert replaceLocation != -1;
		String pathToUse = fPkg.getResource().getFullPath().toString().substring(0, replaceLocation);
		pathToUse = pathToUse.substring(sourceRoot.getFullPath().toString().length());
		packagePath = new Path(pathToUse).append(newName);

		return packagePath;
	}
	
	/**
	 * Builds the necessary move operations that are needed as well as figure out
	 * necessary delete operations.
	 */
	private void buildOperations()
	{
		try
		{
			fMoveOperations = new ArrayList<MoveResourcesOperation>();
			fUndoMoveOperations = new HashMap<IPath, IPath>();
			fUndoDeleteOperation = null;
			fCreateOperation = null;
			fDeleteOperation = null;
			IFolder newFolder = null;
			
			Object[] resourcesToCopy = fPkg.getChildren();
			IResource sourceRoot = fPkg.getSourceRoot().getResource();
			IPath packagePath = getPackagePath();
			IPath destination = sourceRoot.getFullPath().append(packagePath);
			Set<IResource> resourcesToDeleteForUndo = new HashSet<IResource>();
			ArrayList<IResource> actualResourceToCopy = new ArrayList<IResource>();
			
			/*
			 * Determine the operations necessary to move files
			 */
			if (resourcesToCopy != null && resourcesToCopy.length > 0)
			{	
				for (int i = 0; i < resourcesToCopy.length; i++)
				{
					IResource resourceToCopy = null;
					
					if (resourcesToCopy[i] instanceof IFlexPackageExplorerResource)
					{
						resourceToCopy = ((IFlexPackageExplorerResource)resourcesToCopy[i]).getResource();
					}
					else
					{
						resourceToCopy = (IResource)resourcesToCopy[i];
					}	
					
					// When a file is copied that is not an immediate sub member
					// of the package, pick the parent of that resource that is
					// a parent member (the first at this level that is)
					//
					while (!resourceToCopy.getParent().equals(fPkg.getResource()) && !resourceToCopy.equals(sourceRoot))
					{
						resourceToCopy = resourceToCopy.getParent();
					}
					
					actualResourceToCopy.add(resourceToCopy);
					
					IPath fileDestination = destination.append(new Path(resourceToCopy.getName()));
					
					MoveResourcesOperation moveResourcesOperation
					 	= new MoveResourcesOperation(resourceToCopy, fileDestination, Messages.getString("FlexPackageExplorerRenameAction.operations.moveResources"));
					
					IPath newLocation = sourceRoot.getProjectRelativePath().append(packagePath).append(new Path(resourceToCopy.getName()));
					IFile newFile = sourceRoot.getProject().getFile(newLocation);

					// For undo, we need to generate the folder structure that will be deleted as a consequence of this operation
					// Since the operation's canUndo/undo will not recreate folders without this duct tapish approach
					//
					IResource pkgToCreate = newFile;
					// This finds the highest folder on the new file's path whose parent already
					// exists, never climbing past the source root. For a target of a/b/c/File
					// where only a exists, it stops at a/b. Deleting that one folder on undo
					// removes the whole chain the moves created.
					do
					{
						pkgToCreate = pkgToCreate.getParent();
					}
					while (!pkgToCreate.getParent().exists() && !pkgToCreate.getParent().equals(sourceRoot));
					
					// A folder that already exists was not created by this operation, so it must
					// survive undo.
					if (!pkgToCreate.exists())
					{
						resourcesToDeleteForUndo.add(pkgToCreate);
					}
					
					fMoveOperations.add(moveResourcesOperation);
					// The key is where the member ends up and the value is where it came from.
					// Undo relies on these paths because the move operations themselves are never
					// undone.
					fUndoMoveOperations.put(newFile.getFullPath(), resourceToCopy.getFullPath());
				}
				
				// Make sure that we clean up any folders that are created as part of this move operation.
				// The undo of the move copies files but does not delete folders, so to avoid that we delete
				// ones that we create.
				//
				if (resourcesToDeleteForUndo.size() > 0)
				{
					fUndoDeleteOperation = new DeleteResourcesOperation(resourcesToDeleteForUndo.toArray(new IResource[0]), Messages.getString("FlexPackageExplorerRenameAction.operations.deleteResources"), true); //$NON-NLS-1$		
				}
			}
			else
			{	
				// Didn't have anything, so just create the destination folder....
				//
								
				newFolder = fPkg.getResource().getProject().getFolder(destination.removeFirstSegments(1));
				fCreateOperation = new CreateFolderOperation(newFolder, null, Messages.getString("FlexPackageExplorerRenameAction.operations.createFolder"));
			}
		
			/*
			 * Determine the folders that need to be deleted. Basically, walk up the last x components of the
			 * original package name and delete empty folders thereafter. These operations have access to the redo
			 * and undo contexts of all operations.
			 * 
			 */
			ArrayList<IResource> resourcesToDelete = new ArrayList<IResource>();
		
			// This walks up one folder per trailing package segment, and only while the folder
			// name matches that segment. Since i stops at 1, for foo.bar.baz the loop checks baz
			// and bar at most. The folder above them is handled by the check after the loop.
			String[] pkgs = fOriginalName.split("\\.");
			int i = pkgs.length - 1;
			IContainer container = (IContainer)fPkg.getResource();
			IContainer lastDelete = null;
			
			// Make sure that all of the following conditions hold up:
			// 1. We are not at the source root folder
			// 2. We are not deleting the folder containing the destination of this operation. 
			//    This might happen for foo.bar.baz.np -> foo.bar.np, the foo.bar.baz would be deleted exluding np.
			// Furthermore, the folders must be empty or the folder we are deleting through this approach
			// must be its only member.
			//
			while (i > 0 && container.getName().equals(pkgs[i]) && !container.equals(sourceRoot) && !container.getFullPath().isPrefixOf(destination) &&
					(newFolder == null || !container.getFullPath().isPrefixOf(newFolder.getFullPath())))
			{
				IResource[] members = container.members();
				
				// A folder is removed when it is empty, when it holds only the folder chosen just
				// before, or when every member is being moved out. Member checks run now, before
				// any move, which is why the last case is needed.
				if (members.length == 0 || (members.length == 1 && members[0].equals(lastDelete)) || isCopyingAllMembers(actualResourceToCopy.toArray(new IResource[0]), container.members()))
				{	
					resourcesToDelete.add(container);
					lastDelete = container;
				}
				else
				{
					// Stopping here keeps any folder that still holds something not moved by this
					// rename, along with everything above it.
					break;
				}
					
				container = container.getParent();
				i--;	
			}
			
			// This check repeats the loop's rules for the container where the loop stopped, but
			// without the name match. It still never deletes the source root or any folder holding
			// the destination or the new folder.
			if ((container.members().length == 0 || (container.members().length == 1 && container.members()[0].equals(lastDelete)) || isCopyingAllMembers(actualResourceToCopy.toArray(new IResource[0]), container.members())) && 
				!container.equals(sourceRoot) && 
				!container.getFullPath().isPrefixOf(destination) && 
				(newFolder == null || !container.getFullPath().isPrefixOf(newFolder.getFullPath())))
			{
				resourcesToDelete.add(container);
			}

			if (resourcesToDelete.size() > 0)
			{
				fDeleteOperation = new DeleteResourcesOperation(resourcesToDelete.toArray(new IResource[0]), Messages.getString("FlexPackageExplorerRenameAction.operations.deleteResources"), true); //$NON-NLS-1$
			}
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		
		// This runs even if a CoreException ended the build early. The context list is therefore
		// always set, though the operation lists may be partly filled.
		populateContexts();
	}

	/**
	 * Checks to see if this operation is copying all of the members of this container, since
	 * this can change the deletions on undo/redo.
	 * @param resourcesToCopy all resources being copied as a part of this operation
	 * @param members The members of the container, relative to the source root
	 * @return true if all members are being copied.
	 */
	private boolean isCopyingAllMembers(Object[] resourcesToCopy, IResource[] members)
	{
		// The lengths must match first. After that, every moved resource must be found among the
		// members.
		boolean isCopyingAll = resourcesToCopy.length == members.length;
		
		for (int i = 0; i < resourcesToCopy.length && isCopyingAll; i++)
		{
			IResource resourceToFind = null;
			
			if (resourcesToCopy[i] instanceof IFlexPackageExplorerResource)
			{
				resourceToFind = ((IFlexPackageExplorerResource)resourcesToCopy[i]).getResource();
			}
			else
			{
				resourceToFind = (IResource)resourcesToCopy[i];
			}	
			
			boolean found = false;
			
			for (int j = 0; j < members.length && !found; j++)
			{
				found = resourceToFind.equals(members[j]);
			}
			
			isCopyingAll &= found;
		}
		
		return isCopyingAll;
	}
	
	/**
	 * Consolidate undo contexts from all operations.
	 */
	private void populateContexts()
	{
		fContexts = new ArrayList<IUndoContext>();
		
		if (fMoveOperations != null)
		{
			for (MoveResourcesOperation op : fMoveOperations)
			{
				fContexts.addAll(Arrays.asList(op.getContexts()));
			}
		}
		
		if (fDeleteOperation != null)
		{
			fContexts.addAll(Arrays.asList(fDeleteOperation.getContexts()));
		}
		
		if (fCreateOperation != null)
		{
			fContexts.addAll(Arrays.asList(fCreateOperation.getContexts()));
		}
	}

	/**
	 * Empty operation
	 */
	public void add(IUndoableOperation operation)
	{	
	}
	
	/**
	 * empty opertation
	 */
	public void remove(IUndoableOperation operation)
	{		
	}
	
	/**
	 * Adds an undo context to this operation
	 */
	public void addContext(IUndoContext context)
	{
		fContexts.add(context);
	}
	
	/**
	 * Returns true if the entire operation can execute, indicated
	 * by each indivudal command being allowed to execute.
	 */
	public boolean canExecute()
	{
		// If any single step cannot run, the whole rename reports that it cannot execute.
		boolean canExecute = (fDeleteOperation == null || fDeleteOperation.canExecute()) && (fCreateOperation == null || fCreateOperation.canExecute());
		
		for (MoveResourcesOperation op : fMoveOperations)
		{
			canExecute &= op.canExecute();
		}
		
		return canExecute;
	}
	
	/**
	 * call canExecute()
	 */
	public boolean canRedo()
	{
		return canExecute();
	}
	
	/**
	 * Undo is always possible
	 */
	public boolean canUndo()
	{
		// Undo works only from the recorded paths. Entries whose files no longer exist are
		// skipped, so nothing is checked up front.
		return true;
	}
	
	public void dispose()
	{
		if (fContexts != null)
		{
			fContexts.clear();
		}
		
		if (fCreateOperation != null)
		{
			fCreateOperation.dispose();
			fCreateOperation = null;
		}

		if (fDeleteOperation != null)
		{
			fDeleteOperation.dispose();
			fDeleteOperation = null;
		}
		
		if (fMoveOperations != null)
		{
			for (IUndoableOperation op : fMoveOperations)
			{
				op.dispose();
				op = null;
			}
		}
		
		if (fUndoDeleteOperation != null)
		{
			fUndoDeleteOperation.dispose();
			fUndoDeleteOperation = null;
		}
		
		if (fUndoMoveOperations != null)
		{
			fUndoMoveOperations.clear();
		}
		
		fNewName = null;
		fOriginalName = null;
		fPkg = null;
	}
	
	public IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException
	{
		// Moves run before the delete, so the folders picked for deletion are already empty when
		// it runs. Steps that cannot execute are skipped silently, and OK is still returned.
		for (MoveResourcesOperation op : fMoveOperations)
		{
			if (op.canExecute())
			{
				op.execute(monitor, info);
			}
		}
		
		if (fCreateOperation != null && fCreateOperation.canExecute())
		{
			fCreateOperation.execute(monitor, info);
		}
		
		if (fDeleteOperation != null && fDeleteOperation.canExecute())
		{
			fDeleteOperation.execute(monitor, info);
		}

		return Status.OK_STATUS;
	}

	public IUndoContext[] getContexts()
	{
		return fContexts.toArray(new IUndoContext[0]);
	}

	public String getLabel()
	{
		return Messages.getString("RenamePackagesOperation.label");
	}

	public boolean hasContext(IUndoContext context)
	{
		return fContexts.contains(context);
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException
	{
		// After undo the workspace is back in its earlier state. The operations are rebuilt from
		// it, because the old move and delete objects describe resources as they were before the
		// first execute.
		buildOperations();
		return execute(monitor, info);
	}

	public void removeContext(IUndoContext context)
	{
		fContexts.remove(context);	
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException
	{
		// Each recorded move is reversed with a fresh move operation. Files that have since
		// disappeared are skipped.
		for (Iterator<IPath> iter = fUndoMoveOperations.keySet().iterator(); iter.hasNext();)
		{
			IPath newPath = iter.next();
			IPath originalPath = fUndoMoveOperations.get(newPath);
			
			IResource newFile = ResourcesPlugin.getWorkspace().getRoot().findMember(newPath);
			
			if (newFile != null && newFile.exists())
			{
				IUndoableOperation undoMoveResourcesOperation = new MoveResourcesOperation(newFile, originalPath, Messages.getString("FlexPackageExplorerRenameAction.operations.moveResources"));
					
				if (undoMoveResourcesOperation.canExecute())
				{
					undoMoveResourcesOperation.execute(monitor, info);
				}
			}
		}
		
		// This runs after the files are moved back, so only the now-empty folders created by the
		// rename get removed.
		if (fUndoDeleteOperation != null && fUndoDeleteOperation.canExecute())
		{
			fUndoDeleteOperation.execute(monitor, info);
		}
		
		// The deleted source folders are recreated only on this branch, which is taken when the
		// package had no children and a folder was created.
		if (fCreateOperation != null && fCreateOperation.canUndo())
		{
			fCreateOperation.undo(monitor, info);
			
			// Restore the folders that were deleted
			//
			if (fDeleteOperation != null && fDeleteOperation.canUndo())
			{
				fDeleteOperation.undo(monitor, info);
			}
		}
			
		return Status.OK_STATUS;
	}

}
