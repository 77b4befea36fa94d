/*
 * Supplies a JFace tree viewer with a hierarchy that runs from the workspace root to its
 * accessible ActionScript and Flex projects. Each project shows its package folders (only when
 * packages are enabled and the project root is itself a source container) followed by its other
 * source folders, and a folder shows its package list. getElements delegates to getChildren, so
 * the viewer input is expanded like any other parent. hasChildren decides expandability on its own
 * rules, so changes to getChildren must be mirrored there. The includePackages flag fixed at
 * construction is the only state.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.refactoring.core.PackageFolder;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ProjectsAndSourceFoldersTreeContentProvider implements ITreeContentProvider
{
    /**
     * When false, no package entries are produced anywhere in the tree, so folders expand to
     * nothing.
     */
    private boolean fIncludePackages;

    public ProjectsAndSourceFoldersTreeContentProvider(boolean includePackages)
    {
        fIncludePackages = includePackages;
    }

    public Object[] getChildren(Object parentElement)
    {
        if (parentElement instanceof IWorkspaceRoot)
        {
            IActionScriptProject[] projects = FlexProjectManager.getActionScriptAndFlexProjects();

            ArrayList<IProject> allOpenProjects = new ArrayList<IProject>();
            for (int i = 0; i < projects.length; i++)
            {
                // Inaccessible projects, for example closed ones, are skipped, so only open
                // projects reach the viewer.
                if (projects[i].getProject().isAccessible())
                {
                    allOpenProjects.add(projects[i].getProject());
                }
            }
            return allOpenProjects.toArray();
        }
        else if (parentElement instanceof IProject)
        {
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject((IProject)parentElement);
            ArrayList<PackageFolder> packageFolderList = new ArrayList<PackageFolder>();
            // The project is passed both as the folder to scan and as the source root, so packages
            // directly under the project root are listed.
            if (fIncludePackages && asProject.isSourceContainer((IProject)parentElement))
            {
                IContainer sourceRoot = (IContainer)parentElement;
                SourceContainerUtils.buildPackageList(packageFolderList, sourceRoot, sourceRoot);
            }
            IContainer[] sourceContainers = asProject.getSourceContainers();
            // Exclude the project source container in order not to show it twice.
            ArrayList<IContainer> srcFolders = new ArrayList<IContainer>();
            for (int i = 0; i < sourceContainers.length; i++)
            {
                if (!(sourceContainers[i] instanceof IProject))
                {
                    srcFolders.add(sourceContainers[i]);
                }
            }
            ArrayList<Object> result = new ArrayList<Object>();
            // Package entries are added before the source folders, which fixes their order in the
            // viewer.
            result.addAll(packageFolderList);
            result.addAll(srcFolders);
            return result.toArray();
        }
        else if (parentElement instanceof IFolder && parentElement instanceof IContainer && fIncludePackages)
        {
            IContainer sourceRoot = (IContainer)parentElement;
            return SourceContainerUtils.getPackageList(sourceRoot);
        }
        return new Object[0];
    }

    public Object getParent(Object element)
    {
        // This check comes before the general IResource branch, so every folder reports its
        // project, not its immediate parent container, matching how getChildren places source
        // folders under a project.
        if (element instanceof IFolder)
        {
            // Return the source container's project.
            return ((IFolder)element).getProject();
        }
        else if (element instanceof PackageFolder)
        {
            return ((PackageFolder)element).getSourceRoot();
        }
        else if (element instanceof IResource)
        {
            return ((IResource)element).getParent();
        }
        // Any other element type fails the assertion when assertions are enabled and otherwise
        // yields null.
        assert false : "Unexpected type in getParent"; //$NON-NLS-1$
        return null;
    }

    public boolean hasChildren(Object element)
    {
        if (element instanceof IProject && ((IProject)element).isAccessible())
        {
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject((IProject)element);
            IContainer[] sourceContainers = (asProject != null ? asProject.getSourceContainers() : null);
            // The project is a leaf when it has no ActionScript project or container list, or when
            // its single source container is the project itself and isSourceContainer reports
            // false for it; every other case makes it expandable.
            if (sourceContainers == null || (sourceContainers.length <= 1 && sourceContainers[0].equals(element)
                    && !(element instanceof IContainer && asProject
                            .isSourceContainer((IContainer)element))))
            {
                return false;
            }
            return true;
        }
        else if (element instanceof IFolder && element instanceof IContainer)
        {
            IContainer containerElement = (IContainer)element;
            IActionScriptProject elementProject = FlexProjectManager
                    .getActionScriptOrFlexProject(containerElement);
            if (elementProject != null)
            {
                IContainer[] sourceContainers = elementProject.getSourceContainers();
                for (IContainer curContainer : sourceContainers)
                {
                    // A folder registered as a source container is expandable whatever its
                    // contents.
                    if (curContainer.equals(containerElement))
                    {
                        return true;
                    }
                }
            }
            try
            {
                // Otherwise one subfolder is enough to make it expandable; if members() throws a
                // CoreException, the folder is treated as having no children.
                for (IResource resource : containerElement.members())
                {
                    if (resource instanceof IFolder)
                    {
                        return true;
                    }
                }
            }
            catch (CoreException e)
            {
            }
            return false;
        }
        return false;
    }

    @Override
    public Object[] getElements(Object inputElement)
    {
        return getChildren(inputElement);
    }

    public void dispose()
    {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
}
