/*
 * A singleton that caches metadata tag descriptions read from SWC library files, at two levels:
 * per project and per library path entry. getMetadataInfo builds a project's ProjectMetaTags from
 * every entry of its flattened library path. Each entry is read with MetadataXMLInSWCReader unless
 * a cached value with the same file timestamp is still softly reachable. A project's cached tags
 * are dropped when its description changes, when a .swc file inside it changes, or when the
 * project is removed or closed, so the next request rebuilds them.
 */
package com.adobe.flexbuilder.codemodel.internal.metadata;

import com.adobe.flexbuilder.codemodel.metadata.IMetadataItem;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataManager;
import com.adobe.flexbuilder.codemodel.metadata.IProjectMetaTags;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class MetadataManager implements IMetadataManager, IActionScriptProjectListener {
    /**
     * Created lazily by getDefault.
     */
    private static IMetadataManager m_MetadataManager;

    /**
     * Project tags, removed by the listeners and rebuilt on the next getMetadataInfo call.
     */
    private Map<IProject, ProjectMetaTags> m_mapProjectToMetadata = new HashMap<IProject, ProjectMetaTags>();
    /**
     * Soft references let the JVM reclaim parsed entries; a cleared reference counts as a cache
     * miss in findMetadata.
     */
    private Map<IClassPathEntry, SoftReference<ClassPathEntryValue>> m_mapClasspathEntryToMetadata = new HashMap<IClassPathEntry, SoftReference<ClassPathEntryValue>>();

    private static class ClassPathEntryValue
    {
        /**
         * The file timestamp seen when the entry was read; a different value on a later request
         * forces a re-read.
         */
        public long lastModified;
        public List<IMetadataItem> metadataTags;
    }

    private class ProjectChangeListener implements IResourceChangeListener {

        public void resourceChanged(IResourceChangeEvent event) {

            try {
                // Visits the whole delta tree; a visit that returns false skips that resource's
                // children.
                event.getDelta().accept(new ProjectChangeVisitor());
            } catch (CoreException e) {
                GlobalLog.log("Couldn't handle resource delta", e);
            }
        }
    }

    private class ProjectChangeVisitor implements IResourceDeltaVisitor {

        @Override
        public boolean visit(IResourceDelta delta) {
            IResource resource = delta.getResource();
            String ext = resource.getFileExtension();
            // Any kind of delta on a .swc file drops the tags of the project that holds it. The
            // per-entry cache is kept and checked again by timestamp.
            if (resource.getType() == IResource.FILE && ext != null && ext.toLowerCase().equals("swc")) {
                m_mapProjectToMetadata.remove(resource.getProject());
            }

            if (resource.getType() == IResource.PROJECT) {

                // A removed project loses its tags, and its children are not visited.
                if ((delta.getKind() & IResourceDelta.REMOVED) != 0) {
                    m_mapProjectToMetadata.remove(resource.getProject());
                    return false;
                }
                else if ((delta.getFlags() & IResourceDelta.OPEN) != 0) {
                    IProject project = resource.getProject();
                    // The OPEN flag marks a change of open state; tags are dropped only when the
                    // project is now closed.
                    if (!project.isOpen()) {
                        m_mapProjectToMetadata.remove(project);
                        return false;
                    }
                }
            }

            return true;
        }
    }

    private MetadataManager()
    {
        // Listeners are registered here, so they are registered once for the single instance that
        // getDefault creates.
        FlexProjectCore.getDefault().addProjectListener(this);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(new ProjectChangeListener(), IResourceChangeEvent.POST_CHANGE);
    }

    public static synchronized IMetadataManager getDefault() {
        if (m_MetadataManager == null) {
            m_MetadataManager = new MetadataManager();
        }
        return m_MetadataManager;
    }

    /**
     * Drops the cached meta tags of the project so they are read again
     * on the next request.
     */
    public void projectDescriptionChanged(IActionScriptProject asProject,
        IActionScriptProjectSettings oldSettings)
    {
        m_mapProjectToMetadata.remove(asProject.getProject());
    }

    public IProjectMetaTags getMetadataInfo(IActionScriptProject project)
    {
        // Keyed by the underlying IProject; the first request reads every library entry, and later
        // requests return the cached object until a listener drops it.
        ProjectMetaTags projectTags = m_mapProjectToMetadata.get(project.getProject());
        if (projectTags == null) {
            projectTags = new ProjectMetaTags(getSWCMetadataInfo(project).toArray(new IMetadataItem[0]));
            // Records the project on the new tags object before it is cached.
            projectTags.setProject(project.getProject());
            m_mapProjectToMetadata.put(project.getProject(), projectTags);
        }

        return projectTags;
    }

    private List<IMetadataItem> getSWCMetadataInfo(IActionScriptProject project) {

        IClassPathEntry[] libraryPathFlattened = project.getLibraryPathFlattened();
        List<IMetadataItem> result = new ArrayList<IMetadataItem>();
        for (int i = 0; i < libraryPathFlattened.length; i++)
        {
            // A failure in one entry is logged and that entry is skipped, so the other libraries
            // still contribute.
            try {
                List<IMetadataItem> metadata = getMetadata(libraryPathFlattened[i]);
                if (metadata != null) {
                    result.addAll(metadata);
                }
            } catch (Exception e) {
                GlobalLog.log(e.getLocalizedMessage());
            }
        }

        return result;
    }

    private List<IMetadataItem> getMetadata(IClassPathEntry classpathEntry) throws Exception
    {
        // only library entries are expected here
        assert (classpathEntry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE || classpathEntry.getKind() == IClassPathEntry.KIND_FLEX_ANE_FILE);

        // Stays 0 when the path does not resolve, and File.lastModified also returns 0 for a
        // missing file, so such entries match a cached 0 and are not read again.
        long lastModified = 0;

        IPath resolvedPath = classpathEntry.getResolvedPath();
        if (resolvedPath != null) {
            File file = resolvedPath.toFile();
            lastModified = file.lastModified();
        }

        ClassPathEntryValue entryValue = findMetadata(classpathEntry);
        // Example: an entry cached at timestamp 1000 whose file now reports 2000 is discarded and
        // read again.
        if (entryValue != null && entryValue.lastModified != lastModified) {
            entryValue = null;
        }

        if (entryValue == null)
        {
            entryValue = new ClassPathEntryValue();
            entryValue.lastModified = lastModified;
            entryValue.metadataTags = new MetadataXMLInSWCReader(classpathEntry).readMetadataInfo();
            // A fresh soft reference replaces any earlier one for this entry.
            m_mapClasspathEntryToMetadata.put(classpathEntry, new SoftReference<ClassPathEntryValue>(entryValue));
        }

        return entryValue.metadataTags;
    }

    private ClassPathEntryValue findMetadata(IClassPathEntry classpathEntry)
    {
        SoftReference<ClassPathEntryValue> ref = m_mapClasspathEntryToMetadata.get(classpathEntry);
        // get() returns null once the collector has cleared the value, which the caller treats as
        // not cached.
        return ref != null ? ref.get() : null;
    }
}
