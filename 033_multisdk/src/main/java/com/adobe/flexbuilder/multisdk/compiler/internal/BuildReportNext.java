package com.adobe.flexbuilder.multisdk.compiler.internal;

import org.apache.flex.compiler.targets.ITargetReport;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.IReport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Change report built from one compiler target report; it decides whether a later resource delta
 * or a rebuilt referenced project makes another build necessary.
 */
public class BuildReportNext implements IReport
{
    /**
     * Constructor
     * 
     * @param report
     *            Compiler target report.
     * @param project
     *            Corresponding project.
     */
    public BuildReportNext(ITargetReport report, IProject project)
    {
        this.assetNames.addAll(report.getAssetNames());
        // Assets, libraries and sources all count as tracked files, so a delta touching any of
        // them marks the content as updated.
        this.changedFiles.addAll(report.getAssetNames());
        this.changedFiles.addAll(report.getLibraryNames());
        this.changedFiles.addAll(report.getSourceNames());

        try
        {
            // Remember the last build time of every referenced project so that a later
            // rebuild of one of them can be detected.
            IProject[] projects = project.getReferencedProjects();

            // The map is only created here; if getReferencedProjects throws, it stays null and
            // contentUpdated will fail with a NullPointerException once it reaches the map lookup.
            this.dependencyTimeMap = new HashMap<String, Long>(1);
            for (IProject dependent : projects)
            {
                // Keyed by project name, so two referenced projects with the same name would keep
                // only the last build time.
                this.dependencyTimeMap.put(dependent.getName(),
                        BuilderManager.getLastBuildTime(dependent));
            }
        }
        catch (CoreException exception)
        {
        }

    }

    /**
     * Checks whether any of the marked resources or any referenced project has changed.
     * 
     * @param delta
     *            The resource delta to be processed.
     * @param project
     *            The project whose referenced projects are checked.
     * @return <code>true</code> if any marked resource has changed, otherwise <code>false</code>.
     */
    public boolean contentUpdated(IResourceDelta delta, IProject project)
    {
        // Visiting stops at the first matching file, so the delta walk ends early once a change is
        // found.
        ResourceDeltaVisitor visitor = new ResourceDeltaVisitor(project);
        try
        {
            delta.accept(visitor);
        }
        catch (CoreException e)
        {
        }

        // Referenced projects are checked only when the delta itself showed no change.
        if (!visitor.isContentUpdated)
        {
            try
            {
                // Compare the recorded build times of the referenced projects with their current ones.
                IProject[] projects = project.getReferencedProjects();
                for (IProject dependent : projects)
                {
                    String dKey = dependent.getName();
                    // A referenced project added since this report was built has no recorded time
                    // and always forces a rebuild.
                    if (!this.dependencyTimeMap.containsKey(dKey))
                    {
                        return true;
                    }

                    Long lastBuildTime = this.dependencyTimeMap.get(dKey);
                    // A current build time of -1 forces a rebuild even when the recorded value was
                    // also -1.
                    if (BuilderManager.getLastBuildTime(dependent) == -1
                            || BuilderManager.getLastBuildTime(dependent) != lastBuildTime
                                    .longValue())
                    {
                        // The referenced project was built again or has no build time
                        return true;
                    }
                }
            }
            catch (CoreException exception)
            {
            }
        }

        // When a CoreException interrupts either check, only what was found before it counts; the
        // result can then be false.
        return visitor.isContentUpdated;
    }
    
    /**
     * A resource delta visitor checking whether an added file or a tracked resource is part of a delta.
     */
    private class ResourceDeltaVisitor implements IResourceDeltaVisitor
    {

        /**
         * Standard constructor.
         * 
         * @param project
         *            The project the delta belongs to.
         */
        public ResourceDeltaVisitor(IProject project)
        {
            this.asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
        }

        /**
         * A flag whether any marked resource has changed.
         */
        public boolean isContentUpdated = false;
        private IActionScriptProject asProject;

        public boolean visit(IResourceDelta delta) throws CoreException
        {
            // Returning false stops descent into this delta's children; siblings may still be
            // visited, so the flag short-circuits them.
            if (isContentUpdated)
                return false; // Stop any further examination

            // An added file, a tracked file or a modified embedded asset counts as a change
            if (delta.getResource().getType() == IResource.FILE
                    && (delta.getKind() == IResourceDelta.ADDED
                            || delta.getResource().getLocation() != null
                                    && (changedFiles.contains(delta
                                            .getResource().getLocation()
                                            .toOSString()) || isEmbeddedAssetModified(delta
                                            .getResource()))))
            {
                // Any added file counts, whether or not it is tracked; other files must have a
                // location to be matched against tracked paths.
                isContentUpdated = true;
                return false; // Stop any further examination
            }

            // Return true to continue visiting children.
            return true;
        }
        
        /**
         * Checks whether an embedded asset has changed.
         * 
         * @param resource
         *            The resource to be checked.
         * @return <code>true</code> if a resource is an embedded asset which has changed, otherwise <code>false</code>.
         */
        private boolean isEmbeddedAssetModified(IResource resource)
        {
            // Check whether the SWF built from the resource is one of the referenced assets.
            IFile targetFile = (IFile) resource;
            boolean result = false;

            if (this.asProject != null)
            {
                IPath outputSWfPath = null;
                IPath workerSwfOutputPath = null;
                IFile outputDebugSWFFile = this.asProject.getOutputDebugSWFFile(targetFile);
                if (outputDebugSWFFile != null)
                {
                    // A file producing a debug SWF counts as an embedded asset when that SWF path
                    // was one of the report's asset names.
                    outputSWfPath = outputDebugSWFFile.getLocation().makeAbsolute();
                }

                // getLocation is dereferenced before the null check, so the check below never sees
                // a null from it.
                IPath binDebugPath = this.asProject.getOutputContainer().getLocation().makeAbsolute();
                if (binDebugPath != null)
                {
                    // Get the source relative path of the SWF built from the file.
                    IPath sourceRelativePath = this.asProject.makeSourceRelativePath(targetFile);
                    IPath sourceRelativeSwfPath = null;
                    if (sourceRelativePath != null)
                    {
                        // For example src-relative a/Worker.as becomes a/Worker.swf, which is then
                        // looked up under the project's workerswfs folder.
                        sourceRelativeSwfPath = sourceRelativePath.removeFileExtension().addFileExtension("swf");
                    }

                    // Now create the file path within the "workerswfs" folder.
                    if (sourceRelativeSwfPath != null)
                    {
                        IPath projectLocation = this.asProject.getProject().getLocation();
                        String workerSwfsFolderName = "workerswfs";
                        IPath workersOutputPath = projectLocation.append(workerSwfsFolderName);
                        workerSwfOutputPath = workersOutputPath.append(sourceRelativeSwfPath);
                    }
                }

                // Try out all possibilities to nail down whether or not this file is included.
                if (outputSWfPath != null && assetNames.contains(outputSWfPath.toOSString())
                        || workerSwfOutputPath != null
                                && assetNames.contains(workerSwfOutputPath.toOSString()))
                {
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * A set containing the names of all changed items.
     */
    private Set<String> changedFiles = new HashSet<String>();

    /**
     * The set of referenced assets.
     */
    private Set<String> assetNames = new HashSet<String>();
    
    /**
     * Last build time of each referenced project, by project name.
     */
    private Map<String, Long> dependencyTimeMap;

}
