package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IQualifiedNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.refactoring.core.PackageFolder;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Static helpers that decide whether a name is a valid Flex file or component name and that
 * generate valid, unique names for files and packages.
 */
public class FCFlexFilenames
{
    public static enum ConflictCheck
    {
        DONT_CHECK,
        CHECK_ALL_CONFLICTS,
        CHECK_ALL_CONFLICTS_EXCEPT_UNDO;
    }

    public static enum FileTypes
    {
        MXML,
        ALL_CODE;
    }

    public static interface IFileAvailabilityChecker
    {
        boolean isFileLocationAvailable(IFile file);
    }

    /**
     * Placeholder that asserts when assertions are enabled and otherwise reports every location as
     * available. It stays in use until registerFileAvailabilityChecker replaces it.
     */
    private static IFileAvailabilityChecker fileAvailabilityChecker = new IFileAvailabilityChecker()
    {
        @Override
        public boolean isFileLocationAvailable(IFile file)
        {
            // Reaching this means nothing registered a checker before a conflict check ran.
            assert false : "File availability checker not initialized.";
            return true;
        }
    };

    /**
     * Replaces the checker for every caller in the process, because the field is static.
     */
    public static void registerFileAvailabilityChecker(IFileAvailabilityChecker checker)
    {
        fileAvailabilityChecker = checker;
    }

    // pass in a name with its extension, like "Foo.mxml"
    private static boolean isValidFlexFilename(String filePlusExtension, FileTypes fileTypes)
    {
        IPath path = new Path(filePlusExtension);
        // A path with no segments gives null here, and that is rejected before any extension
        // check.
        String root = path.removeFileExtension().lastSegment();
        if (root == null)
        {
            return false;
        }

        // checking for extension
        String extension = path.getFileExtension();
        // A name with no extension passes null to checkExtension, which rejects it.
        if (!checkExtension(extension, fileTypes))
        {
            return false;
        }

        // The analyzer reports validity as a code, and any non-zero value means invalid.
        if (CMFactory.getASIdentifierAnalyzer().isValidFileName(root, extension) != 0)
        {
            return false;
        }

        // The name must pass both the ActionScript identifier rules and the FCFilenames rules.
        if (FCFilenames.isThermoValidName(filePlusExtension))
        {
            return true;
        }

        return false;
    }

    /**
     * The order only affects how soon the loop in checkExtension stops, not its result.
     */
    public static final String[] codeExtentions = new String[]{"mxml", "fxg", "as"};  

    private static boolean checkExtension(String extension, FileTypes fileTypes)
    {
        boolean ret = false;
        if (fileTypes == FileTypes.MXML)
        {
            ret = "mxml".equals(extension);
        }
        else if (fileTypes == FileTypes.ALL_CODE)
        {
            // Stops at the first match, so ret is true only if the extension equals one of
            // codeExtentions.
            for (String s : codeExtentions)
            {
                ret = s.equals(extension);
                if (ret)
                {
                    break;
                }
            }
        }
        else
        {
            // An unknown FileTypes value returns false when assertions are off.
            assert false;
        }

        return ret;
    }

    public static boolean isCodeFileName(IFile file)
    {
        // A file with no extension gives null here, and checkExtension then returns false.
        String extension = file.getFileExtension();
        return checkExtension(extension, FileTypes.ALL_CODE);
    }

    static public class Result
    {
        public boolean isOK;

        public Result()
        {
        };

        public Result(boolean ok)
        {
            this.isOK = ok;
        }
    }

    /**
     * Checks the name, then the path, then conflicts according to conflictCheck. Each stage runs
     * only if the one before it passed.
     */
    public static Result isValidFlexComponentName(IFile compName, FileTypes fileTypes, ConflictCheck conflictCheck)
    {
        boolean ret = true;
        if (ret)
        {
            ret = isValidFlexFilename(compName.getFullPath().lastSegment(), fileTypes);
        }
        if (ret)
        {
            IPath exclude = null;
            if (conflictCheck == ConflictCheck.DONT_CHECK)
            {
                // When conflicts are not checked, the file's own location is excluded from the
                // path check, so an existing file does not fail against itself.
                exclude = compName.getLocation();
            }
            ret = FCFilenames.isThermoValidPath(compName.getRawLocation(), exclude);
        }

        boolean checkForConflictsWithZombies = true;

        // DONT_CHECK returns the name and path result without asking the availability checker or
        // the code model.
        if (conflictCheck == ConflictCheck.DONT_CHECK)
        {
            return new Result(ret);
        }
        else if (conflictCheck == ConflictCheck.CHECK_ALL_CONFLICTS)
        {
            checkForConflictsWithZombies = true;
        }
        else if (conflictCheck == ConflictCheck.CHECK_ALL_CONFLICTS_EXCEPT_UNDO)
        {
            checkForConflictsWithZombies = false;
        }
        else
        {
            assert false;
        }

        if (ret)
        {
            // CHECK_ALL_CONFLICTS_EXCEPT_UNDO accepts an unavailable ("zombie") location at once
            // and skips the code model lookup.
            if (checkForConflictsWithZombies == false)
            {
                // here a zombie file location is not treated as a conflict
                boolean isZombie = !fileAvailabilityChecker.isFileLocationAvailable(compName);
                if (isZombie)
                {
                    // it is zombie -- continue as usual
                    ret = true;
                }
                else
                {
                    // it's not zombie-ish, so we do all the hard checks
                    ret = doesCodeModelThinkFilenameIsValidToCreate(compName);
                }
            }
        }
        
        if (ret)
        {
            // CHECK_ALL_CONFLICTS rejects an unavailable location outright and consults the code
            // model only for an available one.
            if (checkForConflictsWithZombies == true)
            {
                
                // its either a zombie
                boolean isZombie = !fileAvailabilityChecker.isFileLocationAvailable(compName);
                if (isZombie)
                {
                    ret = false;
                }
                if (ret)
                {
                    // or its not and the code model thinks its valid
                    ret = doesCodeModelThinkFilenameIsValidToCreate(compName);
                }
            }
        }

        return new Result(ret);
    }

    /**
     * returns true if this file has a package and its class name is not taken in the code model, neither by short
     * name nor by qualified name
     */
    private static boolean doesCodeModelThinkFilenameIsValidToCreate(IFile compName)
    {
        // Returns false if the folder has no package. It also returns false if the short name
        // matches any class in the project, even one in another package.
        boolean ret = true;

        // checking if the file is going to be unique in the package
        String className = fileToQualifiedName(compName);

        String shortName = compName.getFullPath().removeFileExtension().lastSegment();
        if (className == null)
        {
            ret = false;
        }
        else
        {
            // Both index lookups run under the code model lock, so they see one consistent state.
            synchronized (CMFactory.getLockObject())
            {
                IProject cmProject = CMFactory.getManager().getProjectFor(compName.getProject());

                IClassNameIndex classNameIndex = (IClassNameIndex)cmProject.getIndex("className");
                // Matching on the short name alone is stricter than uniqueness within the package.
                // For example, a.Foo blocks b.Foo.
                IClassDefinition[] shortNameMatches = classNameIndex.getByShortName(shortName);
                if (shortNameMatches.length > 0)
                {
                    ret = false;
                }

                if (ret)
                {
                    IQualifiedNameIndex index = (IQualifiedNameIndex)cmProject
                        .getIndex("qualifiedNameIndex");
                    IDefinition def = index.getByQualifedName(className);
                    if (def != null)
                    {
                        ret = false;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * call only if you know the file is valid; returns null if the file's folder has no package name
     */
    public static String fileToQualifiedName(IFile compName)
    {
        String qName = null;
        PackageFolder pf = new PackageFolder(compName.getParent());
        String packageName = pf.getName();
        if (packageName != null)
        {
            String className = compName.getFullPath().removeFileExtension().lastSegment();
            // For example, "Foo.mxml" in a folder with package "com.x" gives "com.x.Foo".
            qName = packageName + "." + className;
        }
        return qName;
    }

    public static String mungeToFlexFilename(String inFilename)
    {
        // Only asserted here. An empty name reaches scrubFlexId with a null default and fails
        // there.
        assert (inFilename != null && 0 < inFilename.length());
        return scrubFlexId(inFilename, null);
    }

    private static String scrubFlexId(String inFilename, String defaultName)
    {
        String newName = inFilename;
        // an empty name is replaced by the default name
        if (newName.length() == 0)
        {
            // With a null default, the next line throws a NullPointerException, so callers must
            // pass a usable default whenever the name can be empty.
            newName = defaultName;
        }

        // replace non chars with _
        newName = newName.replaceAll("[^_0-9a-zA-Z]", "_");

        // first letter can't be a number, if it is, prepend _
        if (Character.isDigit(newName.charAt(0)))
        {
            newName = '_' + newName;
        }
        return newName;
    }

    public static String generateFlexPackageName(String inFilename, String defaultName)
    {
        // packages don't have dots
        assert !inFilename.contains(".");

        String filename = inFilename;

        filename = scrubFlexId(filename, defaultName);

        // fall back to the default name if the scrubbed name shouldn't be kept
        if (!FCFilenames.keepScrubbedFilename(inFilename, filename))
        {
            filename = defaultName;
        }

        // now, it could be on the list of platform reserved
        IPath path = new Path(filename);
        // Repeats until the name is neither platform-reserved nor an invalid identifier. It relies
        // on generateNextEdition eventually producing an acceptable name.
        while (FCFilenames.fileReserved(path, FCFilenames.X_PLATFORM_RESERVED_NAMES)
            || !CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(path.lastSegment()))
        {
            // generate until it is not
            filename = FCFilenames.generateNextEdition(filename, 255);
            path = new Path(filename);
        }

        return filename;
    }

    /**
     * call with an extension. generates a name (without the extension) that is both valid flex name and thermo
     * valid name
     */
    public static String generateUniqueFlexName(String proposedFileName, IContainer container, boolean appendOnly)
    {
        String filename;
        filename = proposedFileName;

        // scrub the name a bit...
        String ext = new Path(proposedFileName).getFileExtension();
        // This drops only the last extension, so "a.b.mxml" gives "a.b", and scrubbing then turns
        // it into "a_b".
        String filenameWithoutExt = new Path(proposedFileName).removeFileExtension().toOSString();
        filename = scrubFlexId(filenameWithoutExt, null);

        // figure out the size limit
        int maxSize = 255 - (container.getLocation().toOSString().length() + ext.length() + 1);
        // A folder path too long for any name gives null, and callers must handle that.
        if (maxSize <= 0)
        {
            // this thing can't fit, returning null
            assert false;
            return null;
        }

        // here, we check for name conflicts and change the name to avoid them

        int count = 1;
        IFile file = container.getFile((new Path(filename)).addFileExtension(ext));
        while (!FCFlexFilenames.isValidFlexComponentName(file, FileTypes.ALL_CODE, ConflictCheck.CHECK_ALL_CONFLICTS).isOK)
        {
            if (appendOnly)
            {
                // Append mode counts upward, so "Foo" becomes "Foo1", then "Foo12", then "Foo123".
                // Each number is added to the previous name, and this path does not check maxSize.
                filename += (count++);
            }
            else
            {
                // The other mode lets generateNextEdition vary the name within maxSize.
                filename = FCFilenames.generateNextEdition(filename, maxSize);
            }
            file = container.getFile((new Path(filename)).addFileExtension(ext));
        }
        return filename;
    }

}
