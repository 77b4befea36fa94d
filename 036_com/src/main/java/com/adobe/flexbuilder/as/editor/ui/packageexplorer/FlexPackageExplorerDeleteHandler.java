/*
 * Removes source path entries in two phases around a resource delete.
 * prepareRemoveSourceContainers runs first: it clears cached outline content for the deleted
 * resources and records each source path entry whose location matches a deleted container,
 * skipping the project's main source folder. finishRemoveSourceContainers runs afterwards: it
 * groups the recorded entries by project and writes back a cloned settings object with those
 * entries removed. The pending entries live in one field of a lazily created singleton, so each
 * prepare must be followed by its finish, and finish always clears the field, even when an update
 * fails.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerContentManager;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FlexPackageExplorerDeleteHandler
{

    /**
     * Created on the first getInstance call.
     */
    private static FlexPackageExplorerDeleteHandler fInstance;

    /**
     * Set by prepareRemoveSourceContainers only when at least one entry matched, so a prepare with
     * no matches leaves any earlier value in place. It is reset to null at the end of
     * finishRemoveSourceContainers.
     */
    private IClassPathEntry[] fDeletedSourceContainers;


    /**
     * Gets instance of the FlexPackageExplorerDeleteHandler. This class is a singleton.
     * 
     * @return FlexPackageExplorerDeleteHandler
     */
    public static FlexPackageExplorerDeleteHandler getInstance()
    {
        if (fInstance == null)
        {
            fInstance = new FlexPackageExplorerDeleteHandler();
        }
        return fInstance;
    }
    
    private FlexPackageExplorerDeleteHandler()
    {
    }
    
    /**
     * A project drops all its cached explorer resources, any other container drops its outline
     * content, and a file drops its own. IProject is tested before IContainer because a project is
     * also a container.
     */
    private void clearOutlineContent(IResource[] deleted)
    {
        for (int i = 0; i < deleted.length; i++)
        {
            if (deleted[i] instanceof IProject)
            {
                FlexPackageExplorerContentManager.getInstance().clearResourcesForProject((IProject) deleted[i]);
            }
            else if (deleted[i] instanceof IContainer)
            {
                FlexPackageExplorerContentManager.getInstance().clearOutlineContentForContainer((IContainer) deleted[i]);
            }
            else if (deleted[i] instanceof IFile)
            {
                FlexPackageExplorerContentManager.getInstance().clearOutlineContentForFile((IFile) deleted[i]);
            }
        }
    }

    /**
     * If the folders being deleted are referenced as a source root and we need to remove
     * them from the source path, keep track of them.
     * 
     * @param deleted An array of resources being deleted
     */
    public void prepareRemoveSourceContainers(final IResource[] deleted)
    {
        try
        {
            // Cached outline content is cleared for every deleted resource first, whether or not
            // any source path entry matches.
            clearOutlineContent(deleted);
            
            List<IClassPathEntry> entriesToRemove = new ArrayList<IClassPathEntry>();
            for (IResource container : deleted)
            {
                // Only containers with a local file-system location are checked. An entry matches
                // only when the OS string of its source path equals the container's location
                // string exactly.
                if (container instanceof IContainer && container.getLocation() != null)
                {
                    String containerPath = container.getLocation().toOSString();
                    IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(container);
                    if (asProject != null)
                    {
                        IClassPathEntry[] sourcePath = asProject.getProjectSettings().getSourcePath();
                        IPath mainSource = asProject.getProjectSettings().getMainSourceFolder();
                        // A missing main source folder becomes an empty path, so toOSString can be
                        // called below without a null check.
                        if (mainSource == null)
                        {
                            mainSource = new Path("");
                        }
                        for (IClassPathEntry entry : sourcePath)
                        {
                            String entryPath = entry.getSourcePath().toOSString();
                            // The main source folder entry is never recorded, even when its folder
                            // is deleted; another matching folder on the source path is recorded.
                            if (entryPath.equals(containerPath) && !mainSource.toOSString().equals(entryPath))
                            {
                                entriesToRemove.add(entry);
                            }
                        }
                    }
                }
            }
            if (entriesToRemove.size() > 0)
            {
                fDeletedSourceContainers = entriesToRemove.toArray(new IClassPathEntry[0]);
            }
        }
        catch (Exception e)
        {
            // Any exception is logged, and the field keeps whatever value it held before this
            // call.
            GlobalLog.log(e.getMessage(), e);
        }
    }

    /**
     * If one of the folders being deleted was being referenced as a source root, remove that
     * folder from the source path.
     */
    public void finishRemoveSourceContainers()
    {
        try
        {
            if (fDeletedSourceContainers != null && fDeletedSourceContainers.length > 0)
            {
                // Find all the source path entries per project
                Map<IActionScriptProject, List<IClassPathEntry>> projects = new HashMap<IActionScriptProject, List<IClassPathEntry>>();
                for (IClassPathEntry entry : fDeletedSourceContainers)
                {
                    // Each entry's context supplies the owning project's settings and name.
                    // Entries whose project cannot be resolved by that name are skipped.
                    IActionScriptProjectSettings asSettings = entry.getContext();
                    IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(asSettings.getProjectName());
                    if (asProject != null)
                    {
                        List<IClassPathEntry> toRemoveFromSourcePath = projects.get(asProject);
                        if (toRemoveFromSourcePath == null)
                        {
                            toRemoveFromSourcePath = new ArrayList<IClassPathEntry>();
                            projects.put(asProject, toRemoveFromSourcePath);
                        }
                        IClassPathEntry[] sourcePath = asSettings.getSourcePath();
                        // The entry is added once for each equal element in the settings' current
                        // source path, so an entry already gone from the settings is not removed.
                        for (IClassPathEntry sourceEntry : sourcePath)
                        {
                            if (sourceEntry.equals(entry))
                            {
                                toRemoveFromSourcePath.add(entry);
                            }
                        }
                    }
                }

                // For each project, update the settings and reset the source path
                for (IActionScriptProject nextProject : projects.keySet())
                {
                    // Works on a mutable copy of the project's current source path; each recorded
                    // entry removes one equal element.
                    List<IClassPathEntry> newSourcePath = new ArrayList<IClassPathEntry>(Arrays.asList(nextProject.getProjectSettings().getSourcePath()));
                    List<IClassPathEntry> sourcePathRemovals = projects.get(nextProject);
                    for (IClassPathEntry entry : sourcePathRemovals)
                    {
                        if (newSourcePath.contains(entry))
                        {
                            newSourcePath.remove(entry);
                        }
                    }
                    // The change is applied to a settings clone, which is then installed with
                    // setProjectDescription.
                    IMutableActionScriptProjectSettings asSettingsClone = nextProject.getProjectSettingsClone();
                    asSettingsClone.setSourcePath(newSourcePath.toArray(new IClassPathEntry[0]));
                    nextProject.setProjectDescription(asSettingsClone, null);
                }
            }
        } catch (CoreException e)
        {
            GlobalLog.log(e.getMessage(), e);
        }
        // Cleared outside the try block, so pending entries are dropped even after a failure, and
        // a later finish does nothing until a new prepare records entries.
        fDeletedSourceContainers = null;
    }
    
}
