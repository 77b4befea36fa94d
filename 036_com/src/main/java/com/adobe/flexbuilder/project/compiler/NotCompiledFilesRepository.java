package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * This class keeps information about files which were compiled during
 * application compilation. It keeps a map between an application (flex
 * project) and the files which were actually compiled. The map takes an application
 * and returns all unused file associated within that application (simply by
 * subtracting all compiled files from the list of all source files).
 *
 */
public class NotCompiledFilesRepository
{
    // maps an application to a map of compiled files
    private HashMap<IActionScriptProject, HashMap<String,Boolean>> compiledFiles = new HashMap<IActionScriptProject, HashMap<String,Boolean>>();

    // maps an application to a boolean which indicates if compilation is in
    // progress and the compiled files collecting phase should take place.
    // no unused files processing will be done otherwise
    private HashMap<IActionScriptProject,Boolean> collectCompilableFiles = new HashMap<IActionScriptProject, Boolean>();

    /**
     * Returns repository singleton instance
     */
    public static NotCompiledFilesRepository getInstance()
    {
        // Created lazily on the first call; every later call returns this same instance.
        if (instance == null)
            instance = new NotCompiledFilesRepository();
        return instance;
    }

    private static NotCompiledFilesRepository instance;

    /**
     * Adds all files specified in theList array to the map for specified application.
     * Files previously recorded for the specified application are kept.
     * @param theApp       application to associate book keeping information with
     * @param theList	   list of all compiled files to add for specified application
     */
    public void addProjectSourceFiles(IActionScriptProject theApp, String[] theList)
    {
        // A null list is ignored, so no entry is created for the application.
        if (theList == null)
            return;

        // The existing set is added to, not replaced. Files from earlier calls stay until
        // clearUsedFilesMap is called.
        HashMap<String,Boolean> currentFiles = compiledFiles.get(theApp);
        if (currentFiles == null)
            currentFiles = new HashMap<String, Boolean>();
        // Keys are the file strings, so a file listed twice, or in several calls, is stored once.
        for (int i = 0; i< theList.length; i++)
            currentFiles.put(theList[i],true);
        // Needed when the map was just created; for an existing map this re-put changes nothing.
        compiledFiles.put(theApp,currentFiles);
    }

    /**
     * Returns a list of files which have not been compiled for specified application
     * @param theApp the application to get not compiled files for
     * @return the source files that were not compiled
     */
    public ArrayList<String> getNotcompiledFiles(IActionScriptProject theApp)
    {
        ArrayList<String> result = new ArrayList<String>();

        // get the files recorded as compiled
        HashMap<String,Boolean> currentFiles = compiledFiles.get(theApp);
        // With nothing recorded for the application, the result is empty and the source folders
        // are not scanned. So a project with no recorded compile reports no unused files, rather
        // than all of them.
        if (currentFiles == null)
            return result;
        Set<String> compilableFiles = currentFiles.keySet();

        // get all source files in the project
        getAllSourceFiles(theApp, result);
        // Removal uses exact string equality. Recorded names must match the OS-specific raw
        // location strings built in findFilesInContainer, or those files stay in the result.
        result.removeAll(compilableFiles);

        return result;
    }

    /**
     * Clears the repository of compiled file information
     */
    public void clearUsedFilesMap(IActionScriptProject theApp)
    {
        // Only the compiled-file record is dropped; the collect flag set by
        // setCollectCompilableFiles is kept.
        compiledFiles.remove(theApp);
    }

    /**
     * Enables/disables compiled file recording
     * @param state
     */
    public void setCollectCompilableFiles(IActionScriptProject theApp, boolean state)
    {
        collectCompilableFiles.put(theApp,state);
    }

    public boolean getCollectCompilableFiles(IActionScriptProject theApp)
    {
        Boolean result = collectCompilableFiles.get(theApp);
        // An application that was never set counts as not collecting.
        if (result == null)
            return false;
        return result;
    }

    private void getAllSourceFiles(IActionScriptProject theApp, ArrayList<String> theFileList)
    {
        IContainer[] container = theApp.getSourceContainers();

        // get all source files from the project
        for (int i=0; i < container.length; i++)
        {
            findFilesInContainer(container[i], theFileList);
        }
    }

    /*
     * Recursively finds all MXML and ActionScript files in a container and adds them to theFileList
     */
    private void findFilesInContainer(IContainer theContainer, ArrayList<String> theFileList)
    {
        IResource[] resources;
        try {
            resources = theContainer.members();
        } catch (CoreException e)
        {
            // A container whose members cannot be read is skipped silently, so its files are
            // missing from the result.
            return;
        }

        for (int m=0; m< resources.length; m++)
        {
            // Folders are also IResource, so this check must come before the file branch or
            // folders would never be searched.
            if (resources[m] instanceof IContainer)
            {
                findFilesInContainer((IContainer)resources[m], theFileList);
            }
            else if (resources[m] instanceof IResource)
            {
                String ext = resources[m].getFileExtension();
                // The extension match ignores case, so "Main.MXML" counts. A null extension (a
                // file with no extension) matches neither.
                if ("mxml".equalsIgnoreCase(ext) ||
                    "as".equalsIgnoreCase(ext))
                {
                    theFileList.add(resources[m].getRawLocation().toOSString());
                }
            }
        }
    }
}
