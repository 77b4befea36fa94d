package com.adobe.flexide.refactoring.core;

import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Refactoring class for renaming packages. In the current implementation, this
 * class uses the File/Move logic to move the package into the new target
 * location.
 */
public class FlexRenamePackageRefactoring extends AbstractFlexMoveRefactoring
{
    private PackageFolder fSourcePackage;
    private String fNewName = ""; //$NON-NLS-1$

    private boolean fIncludeSubpackages;

    /**
     * @return the package that is the target of the rename operation
     */
    public PackageFolder getSourcePackage()
    {
        return fSourcePackage;
    }

    /**
     * Sets the package to be renamed
     * 
     * @param sourcePackage the package to be renamed
     */
    public void setSourcePackage(PackageFolder sourcePackage)
    {
        fSourcePackage = sourcePackage;
    }

    /**
     * @return the new name of the package
     */
    public String getNewName()
    {
        return fNewName;
    }

    /**
     * Sets the new name of the package
     * 
     * @param newName the new name of the package
     */
    public void setNewName(String newName)
    {
        fNewName = newName;
    }

    /**
     * @return true if the move should include the contents of child packages
     */
    public boolean getIncludeSubpackages()
    {
        return fIncludeSubpackages;
    }

    /**
     * Specifies whether the move operation should apply to the contents of child
     * packages as well as top-level source packages (if the package folder
     * source is inside a source root folder).
     * 
     * @param includeSubpackages
     */
    public void setIncludeSubpackages(boolean includeSubpackages)
    {
        fIncludeSubpackages = includeSubpackages;
    }

    @Override
    public void loadNecessaryProjects()
    {
        IProject project = fSourcePackage.getFolder().getProject();
        CMLoadServiceProvider.getLoadService().loadProject(project);
    }

    @Override
    public MovePlan buildMovePlan(RefactoringStatus status)
    {
        MovePlan result = new MovePlan();

        try
        {
            IContainer sourceRoot = fSourcePackage.getSourceRoot();
            IContainer sourcePackageFolder = fSourcePackage.getFolder();

            // The trailing dot means a sibling such as foo.barx does not count as a child of
            // foo.bar.
            boolean newIsChildOfSource = fNewName.startsWith(fSourcePackage.getName() + "."); //$NON-NLS-1$

            // create paths for the new package folders
            String[] newPackageSegments = fNewName.split("\\."); //$NON-NLS-1$
            String segment;
            // Each dotted segment of the new name becomes a folder under the source root, e.g.
            // "a.b" yields root/a and root/a/b.
            IPath curPath = sourceRoot.getFullPath();

            for (String newPackageSegment : newPackageSegments)
            {
                segment = newPackageSegment;
                curPath = curPath.append("/" + segment); //$NON-NLS-1$

                // don't add folder to plan if it already existed
                IFolder folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(curPath);
                // Only missing folders are created, so shared existing parents such as root/a are
                // reused.
                if (!folder.exists())
                {
                    result.addFolderToCreate(curPath);
                }
            }

            // abort if the destination package folder already exists
            IFolder destFolder = ResourcesPlugin.getWorkspace().getRoot().getFolder(curPath);
            // curPath now names the final package folder; an existing one ends the rename with a
            // fatal error and null plan.
            if (destFolder.exists())
            {
                status.addFatalError(Messages.getString("FlexRenamePackageRefactoring.DestinationPackageExists") + destFolder.getFullPath().toOSString());
                return null;
            }
            addFolderContentsToPlan(result, sourcePackageFolder, fSourcePackage.getName(), curPath, fNewName, sourceRoot);

            // don't delete the original folder in case the contents weren't moved. If the
            // destination is not part of the current package hierarchy then we can delete the
            // original folder. if not doing a recursive move, handle the case where there are
            // subfolders under the current package.  if so, we don't want to delete the current
            // package.
            
            // preserve the current package in the following conditions:
            // 1) the new package is inside this one; when renaming recursively,
            // only its existing child folders are deleted.
            if (newIsChildOfSource)
            {
                // The source folder holds the new package, so it is kept and only its child
                // folders, whose contents were moved, are deleted.
                if (fIncludeSubpackages)
                {
                    for (IResource curMember : sourcePackageFolder.members())
                    {
                        if (curMember instanceof IFolder)
                        {
                            result.addFolderToDelete(curMember.getFullPath());
                        }
                    }
                    
                }
            }
            // 2) we are not renaming recursively AND there are child packages
            else if (!fIncludeSubpackages && containsChildFolders(sourcePackageFolder))
            {
                // do nothing, preserving package
            }
            // in all other cases mark the folder for deletion.
            else
            {
                result.addFolderToDelete(sourcePackageFolder.getFullPath());
            }
        }
        catch (CoreException e)
        {
            // Unlike the move refactoring, an error here is only logged and the partly built plan
            // is still returned.
            Activator.log(e.getLocalizedMessage(), e);
        }

        return result;
    }

    private void addFolderContentsToPlan(MovePlan plan, IContainer fromFolder,
            String oldPackageName, IPath toPath, String newPackageName, IContainer sourceRoot) throws CoreException
    {
        // start by catching all of the files within the folder
        plan.addPackageRenaming(fromFolder, oldPackageName, newPackageName);
        IResource[] members = fromFolder.members();
        for (IResource curMember : members)
        {
            if (curMember instanceof IFile)
            {
                MoveSubject fileSubject = new MoveSubject((IFile) curMember, sourceRoot, toPath, newPackageName);
                plan.addFileToMove(fileSubject);
            }
            else if (curMember instanceof IFolder)
            {
                // only move sub-packages if that was requested
                if (fIncludeSubpackages)
                {
                    String leafName = curMember.getName();
                    // Each child folder is recreated under the new path with the same leaf name,
                    // and its package name extends both old and new names by that leaf.
                    IPath newChildPath = toPath.append("/" + leafName); //$NON-NLS-1$
                    plan.addFolderToCreate(newChildPath);
                    String oldChildPackageName = oldPackageName + "." + leafName; //$NON-NLS-1$
                    String newChildPackageName = newPackageName + "." + leafName; //$NON-NLS-1$
                    addFolderContentsToPlan(plan, (IContainer) curMember,
                            oldChildPackageName, newChildPath, newChildPackageName, sourceRoot);
                }
            }
        }
    }

    public void update()
    {
        // Empty or null names fail first, before the validator runs.
        if (fNewName == null || fNewName.length() == 0)
        {
            setStatus(RefactoringStatus.FATAL, Messages.getString("FlexRenamePackageRefactoring.EnterNewPackageName")); //$NON-NLS-1$
            return;
        }

        // verify that new package name doesn't have any invalid chars
        String validError = ActionScriptNameValidator.validatePackageName(fNewName);
        if (validError != null)
        {
            setStatus(RefactoringStatus.FATAL, validError);
            return;
        }

        // verify that the new package doesn't already exist
        File potentialFile = new File(fSourcePackage.getSourceRoot().getLocation() + "/" + fNewName.replace('.', '/')); //$NON-NLS-1$
        if (potentialFile.exists())
        {
            setStatus(RefactoringStatus.FATAL, Messages.getString("FlexRenamePackageRefactoring.PackageAlreadyExistsInSourceFolder"));
            return;
        }

        // if all conditions have passed, signal that refactoring is possible
        setStatus(RefactoringStatus.OK, ""); //$NON-NLS-1$

    }
}
