package com.adobe.flexide.refactoring.core;

import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Refactoring class for moving files and/or packages. This class is capable of
 * taking in IFile, PackageFolder, or IFolder sources and will construct a move
 * plan for them.
 */
public class FlexMoveFileAndPackageRefactoring extends AbstractFlexMoveRefactoring
{
    private ArrayList<IFile> fSourceFiles;
    private ArrayList<PackageFolder> fSourcePackages;
    private ArrayList<IFolder> fSourceFolders;

    private boolean fIncludeSubpackages;

    private PackageFolder fDestinationPackage;
    private PackageFolder fDefaultTargetPackage = null;

    /**
     * Construct an instance
     */
    public FlexMoveFileAndPackageRefactoring()
    {
        fSourceFiles = new ArrayList<IFile>();
        fSourcePackages = new ArrayList<PackageFolder>();
        fSourceFolders = new ArrayList<IFolder>();
    }

    /**
     * Construct an instance with an initial default target for the move
     * 
     * @param defaultTargetPackage the default target for moved items
     */
    public FlexMoveFileAndPackageRefactoring(PackageFolder defaultTargetPackage)
    {
        this();
        fDefaultTargetPackage = defaultTargetPackage;
    }

    /**
     * Add a single file source to the move
     * 
     * @param type the file to move
     */
    public void addSourceFile(IFile type)
    {
        fSourceFiles.add(type);
    }

    /**
     * Add a single PackageFolder source to the move
     * 
     * @param pkg the package to move
     */
    public void addSourcePackage(PackageFolder pkg)
    {
        fSourcePackages.add(pkg);
    }
    
    /**
     * Add a folder source to the move
     *
     * @param folder the folder to move
     */
    public void addSourceFolder(IFolder folder)
    {
        fSourceFolders.add(folder);
    }

    /**
     * @return a human-readable string describing the sources for this
     *         refactoring
     */
    public String describeSources()
    {

        // The count spans all three source kinds, so a lone file, folder or package is shown by
        // name and anything else, including zero sources, as a number plus a localized suffix.
        int count = fSourceFiles.size();
        count += fSourcePackages.size();
        count += fSourceFolders.size();

        if (count == 1)
        {
            if (fSourceFiles.size() == 1)
            {
                return fSourceFiles.get(0).getName();
            }
            else if (fSourceFolders.size() == 1)
                return fSourceFolders.get(0).getName();
            else
            {
                return fSourcePackages.get(0).getName();
            }
        }
        else
        {
            return new StringBuilder(String.valueOf(count)).append(Messages.getString("FlexMoveFileAndPackageRefactoring.resources")).toString(); //$NON-NLS-1$
        }
    }

    /**
     * @return the number of source packages
     */
    public int sourcePackageCount()
    {
        return fSourcePackages.size();
    }

    /**
     * @return the number of source folders
     */
    public int sourceFolderCount()
    {
        return fSourceFolders.size();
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

    /**
     * @param destinationPackage - the target package for the move
     */
    public void setDestinationPackage(PackageFolder destinationPackage)
    {
        fDestinationPackage = destinationPackage;
    }

    /**
     * @return the target package for the move
     */
    public PackageFolder getDestinationPackage()
    {
        return fDestinationPackage;
    }

    /**
     * @return the default target package for the move (this may be null if no
     *         default location was given).
     */
    public PackageFolder getDefaultTargetPackage()
    {
        return fDefaultTargetPackage;
    }

    /**
     * Sets the default target package for the move
     * 
     * @param defaultTargetPackage the default target package for the move
     */
    public void setDefaultTargetPackage(PackageFolder defaultTargetPackage)
    {
        fDefaultTargetPackage = defaultTargetPackage;
    }

    @Override
    public void loadNecessaryProjects()
    {
        HashSet<IProject> projects = new HashSet<IProject>();

        for (IFile file : fSourceFiles)
        {
            projects.add(file.getProject());
        }

        for (PackageFolder pkg : fSourcePackages)
        {
            projects.add(pkg.getFolder().getProject());
        }

        for (IFolder folder : fSourceFolders)
        {
            projects.add(folder.getProject());
        }


        // Throws NullPointerException if no destination package has been set; update() reports
        // that case but does not stop this method from being called.
        projects.add(fDestinationPackage.getFolder().getProject());

        // A set is used so each project is loaded once even when many sources share it.
        IProject[] projArray = projects.toArray(new IProject[projects.size()]);
        CMLoadServiceProvider.getLoadService().loadProjects(projArray);
    }

    @Override
    public MovePlan buildMovePlan(RefactoringStatus status)
    {
        MovePlan result = new MovePlan();

        IContainer sourceFolder;
        IPath sourceFolderLocation;

        // first handle the move of any source package folders along with their contents
        for (PackageFolder sourcePackage : fSourcePackages)
        {
            try
            {
                // Nested selections are only skipped for a recursive move; without recursion each
                // selected package moves its own files alone, so a parent and child can both be
                // processed.
                if (fIncludeSubpackages)
                {
                    if (isPackageInsideOtherPackage(sourcePackage))
                    {
                        // we are doing recursive move so if source package 'foo.bar' were chosen, and also
                        // 'foo.bar.baz', we want to skip processing of the 'baz' package.  It gets picked
                        // up when 'foo.bar' is processed.
                        continue;
                    }
                }

                sourceFolder = sourcePackage.getFolder();
                sourceFolderLocation = sourceFolder.getFullPath();

                // The package's own full path is passed as the root, so the target becomes the
                // destination folder plus the package's leaf segment.
                addFolderAndContentsToPlan(result, sourceFolder, sourcePackage.getName(),
                        sourceFolderLocation);

                // make sure the original folder is deleted.  if we're not doing recursive processing
                // and the original source package folder has children, then we don't want to delete
                // the original location (but the package folder still got moved).
                if (!fIncludeSubpackages && containsChildFolders(sourceFolder))
                {
                    continue;
                }
                result.addFolderToDelete(sourceFolderLocation);
            }
            catch (CoreException e)
            {
                Activator.log(e.getLocalizedMessage(), e);
                status.addFatalError(Messages.getString("FlexMoveFileAndPackageRefactoring.AnErrorOccurred")); //$NON-NLS-1$
                // Any failure aborts the whole plan; the caller receives null with a fatal error
                // on the status.
                return null;
            }
        }
        
        // now handle any generic folders that were selected for move...
        for (IFolder folder : fSourceFolders)
        {
            try
            {
                // Ignore a folder if its parent could also have been selected.
                if (fIncludeSubpackages)
                {
                    // With recursion a nested folder is already covered by its selected ancestor,
                    // so adding it again would plan its files twice.
                    if (isFolderInsideOtherFolder(folder))
                        continue;
                }

                // Add every child resource of this folder to the move plan
                sourceFolderLocation = folder.getFullPath();
                // A null package name means no package rename is recorded for plain folders or for
                // their subfolders.
                addFolderAndContentsToPlan(result, folder, null, sourceFolderLocation);

                // make sure the original folder is deleted.  if we're not doing recursive processing
                // and the original source folder has children, then we don't want to delete
                // the original location (but the folder still got moved).
                if (!fIncludeSubpackages && containsChildFolders(folder))
                {
                    continue;
                }
                result.addFolderToDelete(sourceFolderLocation);
            }
            catch (CoreException e)
            {
                Activator.log(e.getLocalizedMessage(), e);
                status.addFatalError(Messages.getString("FlexMoveFileAndPackageRefactoring.AnErrorOccurred")); //$NON-NLS-1$
                return null;
            }
        }

        // then build a list of any source files that aren't inside one or
        // more of the source package folders
        for (IFile file : fSourceFiles)
        {
            // Files already covered by a package or folder move are skipped so the plan never
            // moves the same file twice.
            if (isFileInsideSourcePackageOrFolder(file))
            {
                continue;
            }

            // Loose files go straight into the destination package and keep no part of their old
            // path.
            MoveSubject fileSubject = new MoveSubject(file, fDestinationPackage.getSourceRoot(),
                    fDestinationPackage.getFolder().getFullPath(), fDestinationPackage.getName());
            result.addFileToMove(fileSubject);
        }

        return result;
    }

    private boolean isPackageInsideOtherPackage(PackageFolder pkg)
    {
        IPath pkgLocation = pkg.getFolder().getLocation();
        IPath sourcePkgLocation;

        for (PackageFolder sourcePackage : fSourcePackages)
        {
            if (!sourcePackage.equals(pkg))
            {
                sourcePkgLocation = sourcePackage.getFolder().getLocation();
                // The trailing separator stops a sibling with a longer name from counting as a
                // child, e.g. /src/foo/ is not a prefix of /src/foobar.
                if (sourcePkgLocation.addTrailingSeparator().isPrefixOf(pkgLocation))
                {
                    return true;
                }
            }
        }

        return false;
    }
    
    /**
     * Returns true if this folder's parent could also have been selected in the selection
     */
    private boolean isFolderInsideOtherFolder(IFolder folder)
    {
        IPath folderLocation = folder.getLocation();
        IPath sourceFolderLocation;

        for (IFolder sourceFolder : fSourceFolders)
        {
            if (!sourceFolder.equals(folder))
            {
                sourceFolderLocation = sourceFolder.getLocation();
                // Same trailing-separator rule as for packages, so only a true descendant folder
                // matches.
                if (sourceFolderLocation.addTrailingSeparator().isPrefixOf(folderLocation))
                {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isFileInsideSourcePackageOrFolder(IFile file)
    {

        IPath fileLocation = file.getLocation();
        // The file's parent folder; a direct member matches on equality even when subpackages are
        // not included.
        IPath fileFolderLocation = fileLocation.removeLastSegments(1);
        IPath pkgLocation;

        // first handle files and packages
        for (PackageFolder sourcePackage : fSourcePackages)
        {
            pkgLocation = sourcePackage.getFolder().getLocation();

            if (fileFolderLocation.equals(pkgLocation))
            {
                return true;
            }

            else if (fIncludeSubpackages)
            {
                // Only a recursive move also covers files deeper in the package's subtree.
                if (pkgLocation.addTrailingSeparator().isPrefixOf(fileLocation))
                    return true;
            }
        }
        
        // then handle files and any inner folders...
        for (IFolder sourceFolder : fSourceFolders)
        {
            pkgLocation = sourceFolder.getLocation();
            if (fileFolderLocation.equals(pkgLocation))
                return true;

            else if (fIncludeSubpackages)
            {
                if (pkgLocation.addTrailingSeparator().isPrefixOf(fileLocation))
                    return true;
            }
        }

        return false;
    }

    private void addFolderAndContentsToPlan(MovePlan plan, IContainer sourceFolderToAdd,
            String sourceFolderToAddPackageName, IPath sourceRoot) throws CoreException
    {

        IPath sourceFolderLocation = sourceFolderToAdd.getFullPath();

        // the target folder is the destination package folder plus the segments of the source
        // folder, starting from the last segment it shares with sourceRoot. the package name
        // to create is built the same way.
        int matchingFirstSegments = sourceFolderLocation.matchingFirstSegments(sourceRoot);
        IPath folderToCreatePath = fDestinationPackage.getFolder().getFullPath();
        String packageToCreateName = fDestinationPackage.getName();
        String segment;

        for (int i = matchingFirstSegments - 1; i < sourceFolderLocation.segmentCount(); i++)
        {
            segment = sourceFolderLocation.segment(i);
            folderToCreatePath = folderToCreatePath.append("/" + segment); //$NON-NLS-1$
            // The dot is skipped when the destination is the default package (empty name), so the
            // result has no leading dot.
            if (packageToCreateName.length() > 0)
            {
                packageToCreateName += "."; //$NON-NLS-1$
            }
            packageToCreateName += segment;
        }

        plan.addFolderToCreate(folderToCreatePath);

        if (sourceFolderToAddPackageName != null)
            plan.addPackageRenaming(sourceFolderToAdd, sourceFolderToAddPackageName, packageToCreateName);

        // now add any sub-resources to the plan. files are added directly, and
        // sub-packages are added recursively (if requested)
        IResource[] members = sourceFolderToAdd.members();
        for (IResource curMember : members)
        {
            if (curMember instanceof IFile)
            {
                // Files take the new folder and package computed above, so every file is placed
                // beside its moved folder.
                MoveSubject fileSubject = new MoveSubject((IFile) curMember,
                        fDestinationPackage.getSourceRoot(), folderToCreatePath, packageToCreateName);
                plan.addFileToMove(fileSubject);
            }
            else if (curMember instanceof IFolder)
            {
                // in this case, we obviously don't have to worry about the
                // given folder being a child of another given folder that is
                // slated to move, because we're by definition going to move
                // that one as well. only move sub-packages if that was requested
                if (fIncludeSubpackages)
                {
                    String curMemberPackageName = null;
                    // if the one we're adding into has a package name, then it's part of a source folder,
                    // and any folder we add will be a package
                    if (sourceFolderToAddPackageName != null)
                    {
                        curMemberPackageName = sourceFolderToAddPackageName;
                        if (curMemberPackageName.length() > 0)
                        {
                            curMemberPackageName += "."; //$NON-NLS-1$
                        }
                        curMemberPackageName += curMember.getName();
                    }
                    // The same sourceRoot is passed down, so each level's target keeps the full
                    // relative path under the destination.
                    addFolderAndContentsToPlan(plan, (IContainer) curMember, curMemberPackageName, sourceRoot);
                }
            }
        }
    }

    public void update()
    {
        if (fDestinationPackage == null)
        {
            setStatus(RefactoringStatus.FATAL, Messages.getString("ASMoveRefactoring.SelectTargetPackage")); //$NON-NLS-1$
            return;
        }

        // first ensure that no file names collide in target package
        ArrayList<String> overlaps = new ArrayList<String>();

        for (IFile file : fSourceFiles)
        {
            // Only the top-level name is checked against the destination folder; collisions deeper
            // in moved subtrees are not checked here.
            if (fDestinationPackage.getFolder().findMember(file.getName()) != null)
            {
                overlaps.add(file.getName());
            }
        }

        for (PackageFolder pkg : fSourcePackages)
        {
            if (fDestinationPackage.getFolder().findMember(pkg.getLeafName()) != null)
            {
                overlaps.add(pkg.getLeafName());
            }
        }

        for (IFolder folder: fSourceFolders)
        {
            if (fDestinationPackage.getFolder().findMember(folder.getName()) != null)
            {
                overlaps.add(folder.getName());
            }
        }

        if (overlaps.size() > 0)
        {
            // A single collision is named in the message; several give one generic message.
            if (overlaps.size() == 1)
            {
                setStatus(RefactoringStatus.FATAL, overlaps.get(0) + Messages.getString("FlexMoveFileAndPackageRefactoring.AlreadyExistsInPackage")); //$NON-NLS-1$
            }
            else
            {
                setStatus(RefactoringStatus.FATAL, Messages.getString("FlexMoveFileAndPackageRefactoring.FilesOrFoldersAlreadyExist")); //$NON-NLS-1$
            }
            return;
        }

        // then ensure that target package isn't the same as (or child of) any source packages
        for (PackageFolder pkg : fSourcePackages)
        {
            // Locations are compared as file-system paths, not as package objects.
            if (pkg.getFolder().getLocation().equals(fDestinationPackage.getFolder().getLocation()))
            {
                setStatus(RefactoringStatus.FATAL, Messages.getString("FlexMoveFileAndPackageRefactoring.DestCannotBeSameAsSource")); //$NON-NLS-1$
                return;
            }
            else if (fIncludeSubpackages)
            {
                // A recursive move into its own subtree would have to move the destination into
                // itself, so it is rejected; without recursion the children stay put and the check
                // is skipped.
                if (pkg.getFolder().getLocation().addTrailingSeparator().isPrefixOf(fDestinationPackage.getFolder().getLocation()))
                {
                    setStatus(RefactoringStatus.FATAL, Messages.getString("FlexMoveFileAndPackageRefactoring.DestCannotBeChildOfSource")); //$NON-NLS-1$
                    return;
                }
            }
        }


        // if all conditions have passed, signal that refactoring is possible
        setStatus(RefactoringStatus.OK, "");
    }

}
