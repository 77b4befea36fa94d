/*
 * Caches component descriptions per project and per library path entry, and drops a project's
 * cache when its resources change. getDefault lazily creates the single manager, which registers a
 * workspace listener for post-change events. getDesign walks the project's flattened library path
 * and reuses each entry's Design while its file timestamp is unchanged and its soft reference is
 * still set. It then stores the resulting array under the project. On a resource change, the
 * visitor collects the affected projects, and a background job removes their arrays and tells
 * every registered IDesignListener. Both maps and the listener set are guarded by the manager's
 * own lock.
 */
package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.codemodel.components.IDesignManager;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DesignManager implements IDesignManager
{
    /**
     * Cache record that pairs a Design with the file timestamp it was read at, so a changed
     * library file can be detected.
     */
    private static class ClassPathEntryValue
    {
        public long lastModified;
        public Design design;
    }
    
    private Set<IDesignListener> m_listeners;
    /**
     * Per project, the Designs in flattened library path order; an entry is removed when the
     * project changes and is rebuilt on the next getDesign call.
     */
    private Map<IProject, Design[]> m_mapProjectToDesign;
    /**
     * Soft references let the garbage collector clear unused records under memory pressure; a
     * cleared record is simply read again.
     */
    private Map<IClassPathEntry, SoftReference<ClassPathEntryValue>> m_mapClasspathEntryToDesign;
    private static IDesignManager m_designManager = null;
    
    private DesignManager()
    {
        m_listeners = new HashSet<IDesignListener>();
        m_mapProjectToDesign = new HashMap<IProject, Design[]>();
        m_mapClasspathEntryToDesign = new HashMap<IClassPathEntry, SoftReference<ClassPathEntryValue>>();

        // Registered once, by the single instance, and only for POST_CHANGE events, which the
        // assertion in resourceChanged relies on.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(new ProjectChangeListener(),
            IResourceChangeEvent.POST_CHANGE);
    }

    /**
     * Synchronized on the class, so two threads cannot both create a manager and register two
     * workspace listeners.
     */
    public static synchronized IDesignManager getDefault()
    {
        if (m_designManager == null)
            m_designManager = new DesignManager();

        return m_designManager;
    }

    private class ProjectChangeListener implements IResourceChangeListener
    {
        public void resourceChanged(IResourceChangeEvent event)
        {
            // Filled by the visitor on this thread and read later by the job, which captures it.
            final HashSet<IResource> affectedProjects = new HashSet<IResource>();

            assert event.getType() == IResourceChangeEvent.POST_CHANGE;
            // A failed visit is logged, and the job still runs for the projects collected so far.
            try
            {
                event.getDelta().accept(new ProjectChangeVisitor(affectedProjects));
            }
            catch (CoreException e)
            {
                GlobalLog.log("Couldn't handle resource delta", e);
            }

            Job projectNotifyJob = new Job(Messages.getString("DesignManager.DesignChangedJobName"))
            {
                @Override
                protected IStatus run(IProgressMonitor monitor)
                {
                    Iterator<IResource> iter = affectedProjects.iterator();
                    while (iter.hasNext())
                    {
                        // The visitor adds only project resources, so this cast holds.
                        IProject project = (IProject)iter.next();
                        // The cache entry is cleared under the manager's lock, but listeners are
                        // called after it is released, so a listener that calls getDesign rebuilds
                        // fresh data.
                        synchronized (DesignManager.this)
                        {
                            m_mapProjectToDesign.remove(project);
                        }

                        IActionScriptProject fbProject =
                                FlexProjectManager.getActionScriptOrFlexProject(project);
                        // A project the project manager does not recognize still loses its cache
                        // entry but notifies no one.
                        if (fbProject != null)
                            notifyListeners(fbProject);
                    }

                    return Status.OK_STATUS;
                }
            };
            // A system job with short priority, so it runs in the background without appearing as
            // a user job.
            projectNotifyJob.setSystem(true);
            projectNotifyJob.setPriority(Job.SHORT);
            projectNotifyJob.schedule();
        }

    }

    private class ProjectChangeVisitor implements IResourceDeltaVisitor
    {
        private final HashSet<IResource> affectedProjects;
        
        private ProjectChangeVisitor(HashSet<IResource> affectedProjects)
        {
            this.affectedProjects = affectedProjects;
        }

        public boolean visit(IResourceDelta delta)
        {
            IResource resource = delta.getResource();
            // A project delta is recorded unless flag bit 2 is set, and its children are skipped
            // because one entry per project is enough.
            if (resource.getType() == IResource.PROJECT)
            {
                if ((delta.getFlags() & 2) == 0)
                    affectedProjects.add(resource);
                return false;
            }
            // Any other non-root resource stands for its project; the workspace root returns true
            // so the visitor descends to the projects below it.
            if (resource.getType() != IResource.ROOT)
            {
                affectedProjects.add(resource.getProject());
                return false;
            }
            return true;
        }
    }

    public synchronized Design[] getDesign(IActionScriptProject project)
    {
        // Looked up under the manager's lock, which the job thread also holds when it changes the map.
        Design[] design = m_mapProjectToDesign.get(project.getProject());
        // On a miss, entries are resolved in order, so index i of the array matches entry i of the
        // flattened path; an empty path caches an empty array.
        if (design == null)
        {
            // collect the design of every entry on the flattened library path
            IClassPathEntry[] libraryPathFlattened = project.getLibraryPathFlattened();
            List<Design> retval = new ArrayList<Design>(libraryPathFlattened.length);
            for (int i = 0; i < libraryPathFlattened.length; i++)
                retval.add(getDesign(libraryPathFlattened[i]));

            design = retval.toArray(new Design[retval.size()]);
            m_mapProjectToDesign.put(project.getProject(), design);
        }

        return design;
    }
    
    public static boolean isValidDesignKind(int kind)
    {
        // Only kind codes 3 and 5 are accepted; the Design constructor and getDesign(entry) assert
        // this.
        return (kind == 3 || kind == 5);
    }
    
    private Design getDesign(IClassPathEntry entry)
    {
        assert isValidDesignKind(entry.getKind());

        // A null resolved path leaves 0, the same value a missing file gives, so a record made in
        // either state is reused in the other.
        long lastModified = 0;
        IPath resolvedPath = entry.getResolvedPath();
        if (resolvedPath != null)
        {
            File file = resolvedPath.toFile();
            // if the file doesn't exist, we get 0 back
            lastModified = file.lastModified();
        }

        // Runs under the manager's lock, since its only caller is the synchronized
        // getDesign(project). A record is reused only on an exact timestamp match; e.g. stored
        // 1000 against a current 2000 discards it and reads the file again.
        ClassPathEntryValue entryValue = findDesign(entry);
        if (entryValue != null)
        {
            if (entryValue.lastModified != lastModified)
                entryValue = null;
        }
        
        if (entryValue == null)
        {
            entryValue = new ClassPathEntryValue();
            entryValue.lastModified = lastModified;
            entryValue.design = new Design(entry);
            // The new record replaces any stale or cleared record for this entry.
            m_mapClasspathEntryToDesign.put(entry, new SoftReference<ClassPathEntryValue>(entryValue));
        }

        return entryValue.design;
    }

    private ClassPathEntryValue findDesign(IClassPathEntry entry)
    {
        SoftReference<ClassPathEntryValue> ref = m_mapClasspathEntryToDesign.get(entry);

        // Returns null both for an entry that was never cached and for one whose referent has been
        // cleared.
        return ref != null ? ref.get() : null;
    }

    public synchronized void addListener(IDesignListener listener)
    {
        m_listeners.add(listener);
    }

    public synchronized void removeListener(IDesignListener listener)
    {
        m_listeners.remove(listener);
    }

    private void notifyListeners(IActionScriptProject project)
    {
        // Listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners, or call getDesign, during its callback.
        Set<IDesignListener> listnerCallSet = new HashSet<IDesignListener>();
        synchronized (this)
        {
             listnerCallSet.addAll(m_listeners);
        }

        Iterator<IDesignListener> iter = listnerCallSet.iterator();
        while (iter.hasNext())
        {
             IDesignListener listener = iter.next();
             listener.designChanged(project);
        }
    }
}
