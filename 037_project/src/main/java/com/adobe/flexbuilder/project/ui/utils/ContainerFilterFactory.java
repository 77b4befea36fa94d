/*
 * Builds IContainerFilter instances that decide which workspace folders and projects a resource
 * picker may offer. Each filter finds the container's owning project, then tests its kind, SDK
 * version, library settings or source layout. Project lookup tries FlexProjectManager first and
 * falls back to FlexLibraryCore, so library projects are found too. Most filters share
 * isProjectOrSourceContainer, which accepts a project root, any source root, a folder inside a
 * source root or a folder that encloses one. Each getter returns a new stateless filter, except
 * getWorkerProjectFilter, which creates one lazily and caches it in a static field.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;

public class ContainerFilterFactory
{

    /**
     * Cached by getWorkerProjectFilter; null until its first call.
     */
    private static IContainerFilter workerProjectFilter;

    /**
     * Accepts containers that belong to an ActionScript or Flex project and are either the project
     * itself or related to one of its source roots.
     */
    private static class ActionScriptProjectFilter implements IContainerFilter
    {

        public boolean allowContainer(IContainer container)
        {
            IActionScriptProject project = getActionScriptOrFlexProject(container);
            return isProjectOrSourceContainer(project, container);
        }

        private ActionScriptProjectFilter()
        {
        }
    }

    private static class FlexProjectFilter implements IContainerFilter
    {

        /**
         * Uses the same source-root test as the ActionScript filter, but only for Flex-based
         * projects, and rejects library projects whose settings mark them as ActionScript-only.
         */
        public boolean allowContainer(IContainer container)
        {
            IFlexBasedProject project = getFlexProject(container);
            if(project != null && (project instanceof IFlexLibraryProject) && ((IFlexLibraryProject)project).getFlexLibraryProjectSettings().isAsOnlyLibraryProject())
                return false;
            else
                return isProjectOrSourceContainer(project, container);
        }

        private FlexProjectFilter()
        {
        }
    }

    /**
     * Accepts any container of a project whose concrete class is ActionScriptProject and whose
     * type string is one of the four listed. The container's position inside the project is not
     * checked, so any folder of such a project passes.
     */
    private static class WorkerProjectFilter implements IContainerFilter
    {

        public boolean allowContainer(IContainer container)
        {
            IActionScriptProject project = getActionScriptOrFlexProject(container);
            if(project instanceof ActionScriptProject)
            {
                String projectType = ((ActionScriptProject)project).getProjectType();
                if(projectType.equals("flex") || projectType.equals("apollo") || projectType.equals("actionScript") || projectType.equals("apollo-as"))
                    return true;
            }
            return false;
        }

        private WorkerProjectFilter()
        {
        }
    }


    public ContainerFilterFactory()
    {
    }

    /**
     * Unlike isProjectOrSourceContainer, this filter accepts only the project root, the main
     * source folder and the folders above it. A folder inside the main source folder, or a
     * secondary source root, is rejected.
     */
    public static IContainerFilter getFlexProjectSrcFilter()
    {
        return new IContainerFilter() {

            public boolean allowContainer(IContainer container)
            {
                IFlexBasedProject project = getFlexProject(container);
                if(project == null)
                    return false;
                if((project instanceof IFlexLibraryProject) && ((IFlexLibraryProject)project).getFlexLibraryProjectSettings().isAsOnlyLibraryProject())
                    return false;
                if(container instanceof IProject)
                    return true;
                // walk up from the main source folder looking for the container
                IContainer mainsrc;
                // The loop body is empty: it climbs parents until it reaches the container or runs
                // past the top to null. Example: with main source /p/src/main and container
                // /p/src, the loop stops at /p/src and the container passes.
                for(mainsrc = project.getMainSourceContainer(); mainsrc != null && !mainsrc.equals(container); mainsrc = mainsrc.getParent());
                if(mainsrc != null && mainsrc.equals(container))
                    return true;
                else
                    return false;
            }

        }
;
    }

    public static IContainerFilter getFlexProjectFilter()
    {
        return new FlexProjectFilter();
    }

    /**
     * Filter for Flex 4 and later projects; the two flags widen it to projects that use only MX
     * components and to projects in Flex 3 compatibility mode.
     */
    public static IContainerFilter getFlex4ProjectFilter(boolean includeMXOnly, boolean includeCompabilityMode)
    {
        return new IContainerFilter() {

            public boolean allowContainer(IContainer container)
            {
                IFlexBasedProject project = getFlexProject(container);
                if(!isProjectOrSourceContainer(project, container))
                    return false;
                // project cannot be null here, since isProjectOrSourceContainer rejects null.
                if(project.getProjectSettings().getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0)
                    return false;
                if(!includeMXOnly && project.isSDK4MXOnlyProject())
                    return false;
                // Example: with includeCompabilityMode false, a project in compatibility mode
                // gives false; with the flag true, every project that reaches this line passes.
                return includeCompabilityMode || !project.getProjectSettings().isFlex3CompatibilityMode();
            }

        }
;
    }

    /**
     * Accepts source locations of Flex projects, excluding ActionScript-only libraries and AIR
     * projects that are not desktop projects.
     */
    public static IContainerFilter getModuleFilter()
    {
        return new IContainerFilter() {

            public boolean allowContainer(IContainer container)
            {
                IFlexBasedProject project = getFlexProject(container);
                if(project != null && (project instanceof IFlexLibraryProject) && ((IFlexLibraryProject)project).getFlexLibraryProjectSettings().isAsOnlyLibraryProject())
                    return false;
                if(!isProjectOrSourceContainer(project, container))
                    return false;
                if(isMobileProject(project))
                    return false;
                return true;
            }

        }
;
    }

    /**
     * Mobile means an AIR-based project that is not a desktop project; any non-AIR project counts
     * as not mobile.
     */
    private static boolean isMobileProject(IFlexBasedProject project)
    {
        return (project instanceof IAIRBasedProject) && !((IAIRBasedProject)project).isDesktopProject();
    }

    /**
     * Example: with an SDK at 4.5.0 or later, the container passes only if a flattened library
     * path entry is a library file named exactly mx.swc; with an older SDK, any source location
     * passes.
     */
    public static IContainerFilter getFlexModuleFilter()
    {
        return new IContainerFilter() {

            public boolean allowContainer(IContainer container)
            {
                IFlexBasedProject project = getFlexProject(container);
                if(!isProjectOrSourceContainer(project, container))
                    return false;
                if(project.getProjectSettings().getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
                {
                    // newer SDKs only allow modules when mx.swc is on the library path
                    IClassPathEntry libraryPathFlattened[];
                    int length = (libraryPathFlattened = project.getLibraryPathFlattened()).length;
                    for(int i = 0; i < length; i++)
                    {
                        IClassPathEntry entry = libraryPathFlattened[i];
                        if(entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE)
                        {
                            String swcFilename = entry.getResolvedPath().lastSegment();
                            if("mx.swc".equals(swcFilename))
                                return true;
                        }
                    }

                    return false;
                } else
                {
                    return true;
                }
            }

        }
;
    }

    public static IContainerFilter getActionScriptProjectFilter()
    {
        return new ActionScriptProjectFilter();
    }

    /**
     * Falls back to FlexLibraryCore when the manager finds no ActionScript or Flex project, so
     * library projects resolve too; the result may still be null.
     */
    private static IActionScriptProject getActionScriptOrFlexProject(IContainer container)
    {
        IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(container);
        if(project == null)
            project = FlexLibraryCore.getProject(container);
        return project;
    }

    /**
     * Uses the same fallback as getActionScriptOrFlexProject; the library lookup result is cast to
     * IFlexBasedProject.
     */
    private static IFlexBasedProject getFlexProject(IContainer container)
    {
        IFlexBasedProject project = FlexProjectManager.getFlexProject(container);
        if(project == null)
            project = (IFlexBasedProject)FlexLibraryCore.getProject(container);
        return project;
    }

    /**
     * A null project fails. Containment is tested both ways: with source root /p/src, folder
     * /p/src/com passes because it is inside the root, and folder /p/a passes when it encloses
     * source root /p/a/src.
     */
    private static boolean isProjectOrSourceContainer(IActionScriptProject project, IContainer container)
    {
        if(project == null)
            return false;
        if(container instanceof IProject)
            return true;
        IContainer sourceRoots[] = project.getSourceContainers();
        for(int i = 0; i < sourceRoots.length; i++)
            if(sourceRoots[i].equals(container) || sourceRoots[i].contains(container) || container.contains(sourceRoots[i]))
                return true;

        return false;
    }

    /**
     * The filter holds no state, so one instance is shared by all callers.
     */
    public static IContainerFilter getWorkerProjectFilter()
    {
        if(workerProjectFilter == null)
            workerProjectFilter = new WorkerProjectFilter();
        return workerProjectFilter;
    }
}
