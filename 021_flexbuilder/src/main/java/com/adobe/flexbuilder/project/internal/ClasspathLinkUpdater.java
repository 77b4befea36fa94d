/*
 * Keeps the project's top-level linked folders, each named with the "[source path] " prefix,
 * matched to the path entries of the project's source path. updateClasspathLinks runs under a
 * modify rule on the project: it builds the existing links and the wanted links, each sorted by
 * folder name, then walks both lists like a merge, deleting, creating or recreating links one at a
 * time. Each create or delete runs as its own workspace runnable. Wanted names come from the last
 * segment of each path, widened with earlier segments when two paths share that segment; a
 * "{locale}" placeholder is filled in from the "-locale" compiler argument.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.URIEscaper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.BuilderManager;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Keeps the project-level linked folders in sync with the source path entries of an ActionScript project.
 */
public class ClasspathLinkUpdater implements IClasspathLinkUpdater {
    
    /**
     * Update the links for the source path in the given project's settings.
     */
    public void updateClasspathLinks(IActionScriptProject project, IProgressMonitor monitor) {
        // Uses the source path from the project's current settings as the wanted set of links.
        updateClasspathLinks(project, project.getProjectSettings().getSourcePath(), monitor);
    }
    
    /**
     * Remove old links and recreate new links given the list of classpath entries.
     */
    public void updateClasspathLinks(IActionScriptProject project, IClassPathEntry/*<IClasspathEntry>*/ oldClasspathEntries[], IProgressMonitor monitor) {
        // The entries passed in are the wanted source path; they are copied into finals so the
        // anonymous runnable can read them.
        final IActionScriptProject actionScriptProject = project;
        final IClassPathEntry/*<IClasspathEntry>*/ newClasspathEntries[] = oldClasspathEntries;
            
        IWorkspaceRunnable wr = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                // Lets the finally block call done() only after beginTask has run, so an early
                // return for a removed project never ends a task that was never begun.
                boolean m_monitorActive = false;
                if (monitor == null) {
                    monitor = new NullProgressMonitor();
                }
                
                try {
                    // If the project has been removed, just return.
                    if (!actionScriptProject.getProject().exists())
                        return;
                    
                    Link oldLinks[] = getOldClasspathLinks(actionScriptProject);
                    Link newLinks[] = getNewClasspathLinks(actionScriptProject, newClasspathEntries);

                    // Total work is old plus new count, because each loop step consumes one entry
                    // from either list or one from each.
                    monitor.beginTask(Messages.getString("ClasspathLinkCreator.0"), oldLinks.length + newLinks.length); //$NON-NLS-1$
                    m_monitorActive = true;
                    int workIndex = 0;
                    int iOld = 0;
                    int iNew = 0;
                    // Both arrays are sorted by folder name, so this is a merge walk. For example,
                    // old [A, C] and new [B, C] give: A before B, delete A; B before C, create B;
                    // C matches C, so only the targets are compared.
                    while (iOld < oldLinks.length || iNew < newLinks.length) {
                        if (monitor.isCanceled())
                            break;
                        
                        try {

                            // A null marks that list as used up, so the other list's remaining
                            // entries are all created or all deleted.
                            Link oldLink = iOld == oldLinks.length ? null : oldLinks[iOld];
                            Link newLink = iNew == newLinks.length ? null : newLinks[iNew];
                            int compare;
                            
                            if (oldLink == null) {
                                iNew++;
                                createLink(newLink);
                            } else if (newLink == null) {
                                iOld++;
                                deleteLink(oldLink);
                            } else {
                                compare = oldLink.compareTo(newLink);
                                // An old name that sorts first has no wanted counterpart, so it is
                                // removed; a new name that sorts first does not exist yet, so it
                                // is created.
                                if (compare < 0) {
                                    iOld++;
                                    deleteLink(oldLink);
                                } else if (compare > 0) {
                                    iNew++;
                                    createLink(newLink);
                                } else {
                                    iOld++;
                                    iNew++;
                                    // Same folder name but an unknown or different target means
                                    // the link is rebuilt; equal targets are left untouched.
                                    if (oldLink.targetPath == null || oldLink.targetPath.equals(newLink.targetPath) == false) {
                                        deleteLink(oldLink);
                                        createLink(newLink);
                                    }
                                }
                            }
                            // Reports one unit for a single create or delete and two for a matched
                            // pair, since workIndex trails iOld + iNew.
                            monitor.worked(iOld + iNew - workIndex);
                            workIndex = iOld + iNew;
                        }
                        catch (CoreException e) {
                            FlexProjectCore.log("Error updating classpath links.", e); //$NON-NLS-1$
                        }
                    }
                }
                catch (CoreException e) {
                    FlexProjectCore.log("Error updating classpath links.", e); //$NON-NLS-1$
                } 
                finally {
                    if (m_monitorActive) monitor.done();
                }
            }
        };

        try {
            // AVOID_UPDATE batches the resource change notifications for all link changes made
            // inside the runnable.
            FlexWorkspaceRunner.run(wr, this.getRule(actionScriptProject), IWorkspace.AVOID_UPDATE, monitor);
        } catch (CoreException e) {
            FlexProjectCore.log("Error updating classpath links.", e); //$NON-NLS-1$
        }
    }

    public void projectDescriptionChanged(final IActionScriptProject actionScriptProject) {
        // Runs the update off the caller's thread; the scheduling rule is taken inside
        // updateClasspathLinks, not on the job.
        Job job = new Job(Messages.getString("ClasspathLinkCreator.0")) { //$NON-NLS-1$
            public IStatus run(IProgressMonitor monitor) {
                updateClasspathLinks(actionScriptProject, monitor);
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;
                return Status.OK_STATUS;
            }
        };

        job.schedule();
    }

    protected ISchedulingRule getRule(IActionScriptProject project) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        return workspace.getRuleFactory().modifyRule(project.getProject());
    }

    protected void createLink(final Link toCreate) throws CoreException {
        IWorkspaceRunnable wr = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor1) throws CoreException {
                IPath linkLocation = toCreate.targetPath;
                // Only relative link targets are escaped, and only on Eclipse 3.2 or later;
                // absolute targets pass through as they are.
                if (EclipseVersion.isEclipse32orLater() && !linkLocation.isAbsolute()) {
                    linkLocation = URIEscaper.escape(linkLocation);
                }
                // ALLOW_MISSING_LOCAL lets the link be made even when the target folder does not
                // exist on disk.
                toCreate.linkFolder.createLink(linkLocation, IResource.ALLOW_MISSING_LOCAL, null);
                // The derived flag is what isClasspathLink and deleteLink check, so later runs can
                // recognise and remove this link.
                toCreate.linkFolder.setDerived(true);
            }
        };

        FlexWorkspaceRunner.run(wr, ResourcesPlugin.getWorkspace().getRuleFactory().createRule(toCreate.linkFolder), IWorkspace.AVOID_UPDATE, null);
    }

    protected void deleteLink(Link toDelete) throws CoreException {
        // Both checks limit deletion to folders that carry the marks this class sets when it
        // creates links.
        if (!toDelete.linkFolder.isLinked())
            throw new IllegalArgumentException(MessageFormat.format("Cannot delete '{0}' because it is not a link", //$NON-NLS-1$
                    new Object[] { toDelete.linkFolder.getFullPath() }));
        if (!toDelete.linkFolder.isDerived())
            throw new IllegalArgumentException(MessageFormat.format("Cannot delete '{0}' because it is not marked 'derived'", //$NON-NLS-1$
                    new Object[] { toDelete.linkFolder.getFullPath() }));
        toDelete.linkFolder.delete(true, false, null);
    }

    /*
     * Get the existing classpath links among the project's members.
     */
    public Link[] getOldClasspathLinks(IActionScriptProject project) throws CoreException {
        Map resourceMap = new HashMap();
        // Only direct members of the project are scanned, matching where createLink places links.
        IResource[] members = project.getProject().members();
        for (int i = 0; i < members.length; i++) {
            if (members[i] instanceof IFolder && isClasspathLink((IFolder) members[i])) {
                // The folder's current location becomes the old link's target, compared later
                // against the wanted target.
                resourceMap.put(members[i], members[i].getLocation());
            }
        }
        return linkMapToSortedArray(resourceMap);
    }

    public boolean isClasspathLink(IFolder folder) {
        // A folder counts as a generated link only if it is linked, derived and named with the
        // prefix.
        if (folder.isLinked() && folder.isDerived()) {
            if (folder.getName().startsWith(LINK_PREFIX))
                return true;
        }
        return false;
    }

    private static String getLocale(IActionScriptProject project) {
        String compilerArgs = project.getProjectSettings().getAdditionalCompilerArgs();
        String[] arrArgs = CommandLineArgumentsTokenizer.tokenize(compilerArgs);

        return getLocale(arrArgs);
    }

    private static String getLocale(String[] args) {

        // Stops one short of the end so a trailing "-locale" without a value is ignored; the first
        // occurrence wins, e.g. "-locale en_US" gives en_US.
        for (int i = 0; i < args.length - 1; i++) {
            String ithArg = args[i];
            if (ithArg.equals("-locale")) {
                return args[i + 1];
            }
        }

        return null;
    }

    private IPath resolveLocaleInPath(IPath sourcePath, IActionScriptProject ascp) {
        try {
            String pathAsString = sourcePath.toString();
            assert sourcePath.equals(new Path(pathAsString));
            
            // For example "locale/{locale}" with "-locale en_US" becomes "locale/en_US"; without a
            // locale argument the path keeps its placeholder.
            if (pathAsString.indexOf("{locale}") >= 0) {
                String locale = getLocale(ascp);

                if (locale != null) {
                    String cppiPath = pathAsString.replaceAll("\\{locale\\}", locale);
                    assert (cppiPath.equals(pathAsString) == false);
                    return new Path(cppiPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return sourcePath;

    }

    /**
     * Find the links that need to be in this project. They may need to be changed if there are multiple paths that have the same base directory name (e.g.
     * "foo\button" and "bar\button"). To make things simple, the names will be resolved by increasing the number of directories on the path of each path until
     * clashes are resolved.
     */
    protected Link[] getNewClasspathLinks(IActionScriptProject project, IClassPathEntry/*<IClasspathEntry>*/ entries[]) {
        Map/* <String, Set<IPath>> */nameToLocationMap = new HashMap();
        for (int i = 0; i < entries.length; i++) {
            // Only KIND_PATH entries get links; all other kinds are skipped.
            if (entries[i].getKind() == IClassPathEntry.KIND_PATH) {
                // Entries are grouped by last segment; a set drops duplicate paths, so two equal
                // entries yield one link.
                IPath sourcePath = entries[i].getLinkablePath();
                sourcePath = resolveLocaleInPath(sourcePath, project);
                String name = sourcePath.lastSegment();
                Set locationList = (Set) nameToLocationMap.get(name);
                if (locationList == null)
                    locationList = new HashSet();
                locationList.add(sourcePath);
                nameToLocationMap.put(name, locationList);
            }
        }

        Map locationToNameMap = new HashMap();
        for (Iterator iter = nameToLocationMap.keySet().iterator(); iter.hasNext();) {
            String name = (String) iter.next();
            Set locations = (Set) nameToLocationMap.get(name);
            assert locations.size() != 0;

            // A last segment used by only one path gives the simple name, e.g. "[source path]
            // button".
            if (locations.size() == 1) {
                locationToNameMap.put(project.getProject().getFolder(LINK_PREFIX + name), locations.iterator().next());
                continue;
            }
            
            // Clashing paths get more trailing segments until names differ: "foo/button" and
            // "bar/button" both give "button" at n=1, then "foo-button" and "bar-button" at n=2.
            int n = 1;
            boolean fAllMatchesResolved = false;
            Map nameEntryMap = new HashMap();

            while (fAllMatchesResolved == false) {
                nameEntryMap.clear();
                fAllMatchesResolved = true;
                // The first clash stops this pass; the map is cleared and the pass restarts with a
                // larger n.
                for (Iterator iterLocations = locations.iterator(); fAllMatchesResolved && iterLocations.hasNext();) {
                    IPath path = (IPath) iterLocations.next();
                    IFolder link = project.getProject().getFolder(LINK_PREFIX + getNSegments(path, n));
                    if (nameEntryMap.containsKey(link)) {
                        fAllMatchesResolved = false;
                        n++;
                    } else {
                        nameEntryMap.put(link, path);
                    }
                }
                // Gives up at 100 segments; an unresolved group then gets no links at all, since
                // nothing is copied below.
                if (n >= 100)
                    break;
            }
            if (fAllMatchesResolved) {
                for (Iterator iter1 = nameEntryMap.keySet().iterator(); iter1.hasNext();) {
                    IFolder link = (IFolder) iter1.next();
                    locationToNameMap.put(link, nameEntryMap.get(link));
                }
            }
        }
        return linkMapToSortedArray(locationToNameMap);
    }

    /**
     * Get n segments of the given path.
     * 
     * @param path The path to extract segments.
     * @param n The number of _file_ segments to extract
     */
    protected String getNSegments(IPath path, int n) {
        assert n >= 1;
        StringBuffer sb = new StringBuffer();
        
        // Once n exceeds the segment count, the device is prepended without its trailing colon, so
        // C:/a/b with n=3 gives "C-a-b".
        if (n > path.segmentCount()) {
            String device = path.getDevice();
            if (device != null && device.length() > 0) {
                sb.append(device.substring(0, device.length() - 1));
                sb.append('-');
            }
        }
        String segments[] = path.segments();

        // Takes the last min(n, segment count) segments, joined with '-'.
        for (int i = segments.length - Math.min(n, segments.length); i < segments.length; i++) {
            sb.append(segments[i]);
            if (i < segments.length - 1) {
                sb.append('-');
            }
        }
        return sb.toString();
    }

    protected Link[] linkMapToSortedArray(Map map) {
        Link links[] = new Link[map.size()];
        int i = 0;
        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            IFolder folder = (IFolder) iter.next();
            IPath path = (IPath) map.get(folder);
            Link link = new Link(folder, path);
            links[i++] = link;
        }
        // Sorting by folder name through Link.compareTo is what the merge walk in
        // updateClasspathLinks relies on.
        Arrays.sort(links);
        return links;
    }
    
    public static IPath resolveRelativePath(IPath path) {
        // Drops the first segment, which is the whole link folder name: "[source path]
        // src/com/Foo.as" becomes "com/Foo.as". Absolute paths are returned unchanged.
        if (!path.isAbsolute() && path.toString().startsWith(LINK_PREFIX)) return path.removeFirstSegments(1);
        return path;
    }

    /**
     * Marks folders as generated links; isClasspathLink and resolveRelativePath both test for it.
     */
    protected final static String LINK_PREFIX = "[source path] ";

    /**
     * The project-level link folder and the source path it points to.
     */
    protected static class Link implements Comparable {

        /**
         * Folder at the top of the project that acts as the link.
         */
        public IFolder linkFolder;

        /**
         * Where the link points; for existing links it is the folder's location, which can be
         * null.
         */
        public IPath targetPath;

        public Link(IFolder linkFolder2, IPath source) {
            linkFolder = linkFolder2;
            targetPath = source;
        }

        /**
         * Ordering uses only the folder name; the target is ignored, so a changed target still
         * pairs with its old link.
         */
        public int compareTo(Object o) {
            Link other = (Link) o;
            return linkFolder.getName().compareTo(other.linkFolder.getName());
        }

        public boolean equals(Object o) {
            if (compareTo(o) == 0)
                return true;
            return false;
        }
    }

}
