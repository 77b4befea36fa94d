/*
 * Supplies the tree content of a Flex package explorer view to a JFace viewer. getChildren checks
 * the element's type and turns workspace root, project, folder and file members into either plain
 * resources or wrapper objects taken from the FlexPackageExplorerContentManager singleton. For
 * ActionScript or Flex projects, source roots, packages and library path entries stand in for raw
 * folders. CSS, ActionScript, MXML and FXG files get outline nodes built from the shared design
 * model or from the code model. getParent and hasChildren use the same type dispatch, so the
 * viewer can walk up the tree and decide what is expandable. Each instance owns one
 * ActionScriptContentProvider, which turns code model definitions into tree elements until dispose
 * releases it.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerCSSOutlineContent;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerContentManager;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSourceRoot;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerContainer;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ui.outliner.ActionScriptContentProvider;
import com.adobe.flexide.as.core.ui.outliner.LinkableActionScriptTreeElement;
import com.adobe.flexide.css.core.CSSModelOutlineContentUtility;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FlexPackageExplorerContentProvider implements ITreeContentProvider
{

    /**
     * Returned when no branch matches or a CoreException is thrown; it has zero length, so one
     * shared instance can serve every empty result.
     */
    private static final Object[] NO_CHILDREN = new Object[0];

    /**
     * Used only by getFileChildren to turn code model definitions into
     * LinkableActionScriptTreeElement nodes, and released in dispose.
     */
    private ActionScriptContentProvider fASContentProvider;

    /**
     * Default constructor.
     */
    public FlexPackageExplorerContentProvider()
    {
        fASContentProvider = new ActionScriptContentProvider();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(final Object parentElement)
    {
        Object[] children = NO_CHILDREN;
        try
        {
            // The branches are tested in order and the first match wins, so an object implementing
            // several explorer interfaces is handled by the earliest one. An inaccessible project,
            // folder or file matches no branch and gets NO_CHILDREN.
            if (parentElement instanceof IWorkspaceRoot)
            {
                children = getWorkspaceRootChildren((IWorkspaceRoot)parentElement);
            }
            else if (parentElement instanceof IProject
                    && ((IProject)parentElement).isAccessible())
            {
                children = getProjectChildren((IProject)parentElement);
            }
            else if (parentElement instanceof IFlexPackageExplorerFileOutlineContent)
            {
                IFlexPackageExplorerFileOutlineContent outlineContainer = (IFlexPackageExplorerFileOutlineContent)parentElement;
                children = outlineContainer.getChildren(true);
            }
            else if (parentElement instanceof IFlexPackageExplorerLibraryPathChild)
            {
                IFlexPackageExplorerLibraryPathChild fpeLibPathChild = (IFlexPackageExplorerLibraryPathChild)parentElement;
                children = fpeLibPathChild.getChildren();
            }
            else if (parentElement instanceof IFlexPackageExplorerContainer)
            {
                IFlexPackageExplorerContainer fpeContainer = (IFlexPackageExplorerContainer)parentElement;
                children = fpeContainer.getChildren();
            }
            else if (parentElement instanceof IFolder
                    && ((IFolder)parentElement).isAccessible())
            {
                // Each member keeps its index. Only a member that equals the resource of the
                // source root returned for it is replaced by that FlexPackageExplorerSourceRoot
                // wrapper; every other member stays a plain resource.
                IResource[] members = ((IContainer)parentElement).members();
                children = new Object[members.length];
                for (int i = 0; i < members.length; i++)
                {
                    FlexPackageExplorerSourceRoot sourceRoot = FlexPackageExplorerContentManager.getInstance()
                            .getSourceRoot(members[i]);
                    if (sourceRoot != null
                            && sourceRoot.getResource().equals(members[i]))
                    {
                        children[i] = sourceRoot;
                    }
                    else
                    {
                        children[i] = members[i];
                    }
                }
            }
            else if (parentElement instanceof IFile
                    && ((IFile)parentElement).isAccessible())
            {
                children = getFileChildren((IFile)parentElement);
            }
        }
        catch (CoreException ce)
        {
            // A CoreException from members() is thrown before children is reassigned, so the
            // element shows as empty instead of the call failing.
            GlobalLog.log(null, ce);
        }
        return children;
    }


    /**
     * Gets the children elements for the workspace root element.
     * 
     * @param parentRoot the element whose children are being queried
     * @return Object[] An array including the children elements.
     */
    private Object[] getWorkspaceRootChildren(final IWorkspaceRoot parentRoot)
    {
        Object[] children = new Object[0];
        try
        {
            // Members that no longer exist are dropped first so the result array can be sized
            // exactly; for example, three members with one missing give a two-element array.
            IResource[] members = parentRoot.members();
            ArrayList<IResource> existingMembers = new ArrayList<IResource>();
            for (int i = 0; i < members.length; i++)
            {
                if (members[i].exists())
                {
                    existingMembers.add(members[i]);
                }
            }
            children = new Object[existingMembers.size()];
            for (int i = 0; i < existingMembers.size(); i++)
            {
                IResource member = existingMembers.get(i);
                FlexPackageExplorerSourceRoot root = FlexPackageExplorerContentManager.getInstance()
                        .getSourceRoot(member);
                if (root != null && root.getResource() == member)
                {
                    children[i] = root.getResource();
                }
                else
                {
                    children[i] = member;
                }
            }
        }
        catch (CoreException e)
        {
            // On failure the method returns whatever children held when the exception was thrown,
            // which is the empty array if members() failed.
            GlobalLog.log(e.getMessage(), e);
        }
        return children;
    }


    /**
     * Gets the children elements for the project element.
     * 
     * @param parentProject the element whose children are being queried
     * @return Object[] An array including the children elements.
     */
    private Object[] getProjectChildren(final IProject parentProject)
    {
        // If a CoreException is thrown before any assignment below, this method returns null
        // rather than an empty array.
        Object[] children = (Object[])null;
        try
        {
            FlexPackageExplorerContentManager fpeContentManager = FlexPackageExplorerContentManager.getInstance();
            ArrayList<Object> allChildren = new ArrayList<Object>();
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(parentProject);
            IResource[] projectChildren = parentProject.members();
            // Only projects that resolve to an ActionScript or Flex project get the source root,
            // package and library path structure; all other projects fall through to their raw
            // members.
            if (asProject != null)
            {
                FlexPackageExplorerSourceRoot sourceRootOfParent = fpeContentManager.getSourceRoot(parentProject);
                // When the project itself is a source root, its children come entirely from that
                // root, and no library path entries are added.
                if (sourceRootOfParent != null
                        && sourceRootOfParent.getResource() != null
                        && sourceRootOfParent.getResource() == parentProject)
                {
                    children = sourceRootOfParent.getChildren();
                }
                else
                {
                    // Each top-level member is sorted into one of several cases in order. A
                    // dot-prefixed name is kept as is. A member tied to a source root becomes the
                    // root wrapper, a package or a plain file. Anything else is kept unless the
                    // libs exclusion below applies.
                    for (int i = 0; i < projectChildren.length; i++)
                    {

                        FlexPackageExplorerSourceRoot fpeSourceRoot = fpeContentManager.getSourceRoot(projectChildren[i]);
                        // A name such as ".settings" is listed unchanged, even if a source root
                        // covers it.
                        if (projectChildren[i].getName().substring(0, 1).equals("."))
                        {
                            allChildren.add(projectChildren[i]);
                        }
                        else if (fpeSourceRoot != null)
                        {
                            // Full paths are compared rather than the objects themselves; a match
                            // means the member is the source root folder, so the root wrapper is
                            // listed in its place.
                            if (fpeSourceRoot.getResource().getFullPath().equals(projectChildren[i].getFullPath()))
                            {
                                FlexPackageExplorerSourceRoot root = fpeContentManager.getSourceRoot(projectChildren[i]);
                                allChildren.add(root);
                            }
                            else if (projectChildren[i] instanceof IFolder)
                            {
                            	// A folder that has a source root but is not that root is shown as
                            	// a package of that root.
                            	FlexPackageExplorerPackage pack = fpeContentManager.getPackage(fpeSourceRoot, (IFolder)projectChildren[i], false);
                                allChildren.add(pack);
                            }
                            else if (projectChildren[i] instanceof IFile)
                            {
                                allChildren.add(projectChildren[i]);
                            }
                        }
                        else if (!(projectChildren[i].getName().equals("libs") && (FlexProjectManager.isSpecialResource(projectChildren[i]) || projectChildren[i].getName().equals("bin-release"))))
                        {
                            // A member outside any source root is skipped only when it is named
                            // "libs" and isSpecialResource reports it as special; every other
                            // member is listed.
                            allChildren.add(projectChildren[i]);
                        }
                    }
                    
                    // Library path entries are appended after the file-system members, so they
                    // always appear at the end of the project's children.
                    Object[] libraryPathChildren = fpeContentManager.getLibraryPath(asProject, true).getChildren();
                    
                    for (int i = 0; i < libraryPathChildren.length; i++)
                    {
                        allChildren.add(libraryPathChildren[i]);
                    }
                    children = allChildren.toArray();
                }
            }
            else
            {
                // Projects that are not ActionScript or Flex projects list their raw members with
                // no wrapping or filtering.
                children = parentProject.members();
            }
        }
        catch (CoreException e)
        {
            GlobalLog.log(e.getMessage(), e);
        }
        return children;
    }

    /**
     * Gets the children elements for a file (CSS, ActionScript, MXML and FXG files).
     * 
     * @param parentFile the element whose children are being queried
     * @return Object[] An array including the children elements.
     */
    @SuppressWarnings("unchecked")
    private Object[] getFileChildren(final IFile parentFile)
    {
        // getFileExtension can return null for a name without an extension, hence the null checks.
        // The comparisons ignore case, so "CSS" qualifies as well, and at most one of the two
        // blocks runs for a given file.
        String fileExtension = parentFile.getFileExtension();
        List<Object> fileChildren = new ArrayList<Object>();
        if (fileExtension != null
                && fileExtension.equalsIgnoreCase("css"))
        {
            FlexPackageExplorerContentManager fpeContentManager = FlexPackageExplorerContentManager.getInstance();
            IDesignModel model = DesignModelManager.getSharedModel(parentFile);
            IDesignItem cssRoot = model.getRootItem();
            if (cssRoot != null)
            {
                // The root item's outline node is created first and passed as the parent of each
                // top-level CSS node. The root node itself is not added to the result, and
                // children for which the manager returns null are dropped.
                FlexPackageExplorerCSSOutlineContent cssFileOutlineContent = fpeContentManager.getCSSFileOutlineContent(cssRoot, null, parentFile);
                Object[] cssChildren = CSSModelOutlineContentUtility.getCSSModelRootChildren(cssRoot);
                for (int i = 0; i < cssChildren.length; i++)
                {
                    FlexPackageExplorerCSSOutlineContent cssFileOutlineContent1 = fpeContentManager.getCSSFileOutlineContent(cssChildren[i], cssFileOutlineContent, parentFile);
                    if (cssFileOutlineContent1 != null)
                    {
                        fileChildren.add(cssFileOutlineContent1);
                    }
                }                
            }
        }
        if (fileExtension != null && (fileExtension.equalsIgnoreCase("as") 
                || fileExtension.equalsIgnoreCase("mxml") || fileExtension.equalsIgnoreCase("fxg")))
        {
            // When no code model project is found, the file gets no children.
            com.adobe.flexbuilder.codemodel.project.IProject cmProject = FlexPackageExplorerContentManager.getCodeModelProject(parentFile.getProject());
            if (cmProject != null)
            {
                // The file node lookup and the walk over its definitions run while holding the
                // CMFactory lock object, so they do not interleave with other code that
                // synchronizes on it.
                synchronized (CMFactory.getLockObject())
                {
                    IFileNode fileNode = cmProject.findFileNodeInProject(parentFile.getLocation());
                    if (fileNode != null)
                    {
                        IDefinition[] definitions = fileNode.getTopLevelDefinitions(true, true);
                        for (IDefinition definition : definitions)
                        {
                            // A definition is kept if it is a type or has no enclosing type; for
                            // example, a class and a package-level function are kept, while a
                            // definition nested inside a class is skipped.
                            if (definition instanceof ITypeDefinition || definition.getAncestorOfType(ITypeDefinition.class) == null)
                            {
                                LinkableActionScriptTreeElement treeElement = fASContentProvider.getDefinitionElement(definition);
                                if (treeElement != null)
                                {
                                    FlexPackageExplorerContentManager manager = FlexPackageExplorerContentManager.getInstance();
                                    // Wraps the tree element in an outline node tied to
                                    // parentFile, so the node can report that file as its owner.
                                    fileChildren.add(manager.getASFileOutlineContent(treeElement, parentFile));
                                }
                            }
                        }
                    }
                }
            }
        }        
        return fileChildren.toArray();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(final Object element)
    {
        Object parent = null;
        if (element instanceof IResource)
        {
            // Resources report their container and explorer wrappers report the parent they hold;
            // any element of another type gets null.
            parent = ((IResource)element).getParent();
        }
        else if (element instanceof IFlexPackageExplorerFileOutlineContent)
        {
            parent = ((IFlexPackageExplorerFileOutlineContent)element).getParent();
        }
        else if (element instanceof IFlexPackageExplorerLibraryPathChild)
        {
            IFlexPackageExplorerLibraryPathChild fpeLibPathChild = (IFlexPackageExplorerLibraryPathChild)element;
            parent = fpeLibPathChild.getParent();
        }
        else if (element instanceof IFlexPackageExplorerContainer)
        {
            IFlexPackageExplorerContainer fpeContainer = (IFlexPackageExplorerContainer)element;
            parent = fpeContainer.getParent();
        }
        else if (element instanceof IFile)
        {
            parent = ((IFile)element).getParent();
        }
        return parent;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(final Object element)
    {
        boolean elementHasChildren = false;
        try
        {
            // An inaccessible resource (missing, or in a closed project) is treated as a leaf
            // before any members() call is made, since that call would throw on it.
            if (element instanceof IResource && !((IResource)element).isAccessible())
            {
                return false;
            }
            if (element instanceof IContainer)
            {
                if (element instanceof IProject
                        && !((IProject)element).isOpen())
                {
                    elementHasChildren = false;
                }
                else
                {
                    // Any member counts here, because the filtering that getChildren applies to
                    // projects is not repeated.
                    elementHasChildren = (((IContainer)element).members().length > 0);
                }
            }
            else if (element instanceof IFlexPackageExplorerFileOutlineContent)
            {
                elementHasChildren = ((IFlexPackageExplorerFileOutlineContent)element).hasChildren();
            }
            else if (element instanceof IFlexPackageExplorerLibraryPathChild)
            {
                IFlexPackageExplorerLibraryPathChild fpeLibPathChild = (IFlexPackageExplorerLibraryPathChild)element;
                elementHasChildren = fpeLibPathChild.hasChildren();
            }
            else if (element instanceof IFlexPackageExplorerContainer)
            {
                IFlexPackageExplorerContainer fpeContainer = (IFlexPackageExplorerContainer)element;
                elementHasChildren = fpeContainer.hasChildren();
            }
            else if (element instanceof IFile)
            {
                // A file is shown as expandable exactly when isCodeFile says so, without building
                // its outline, so getFileChildren may still return an empty array for it.
                boolean isCodeFile = FlexPackageExplorerContentManager.isCodeFile((IFile)element);
                elementHasChildren = isCodeFile;
            }
        }
        catch (CoreException ce)
        {
            GlobalLog.log(null, ce);
        }
        return elementHasChildren;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements (java.lang.Object)
     */
    public Object[] getElements(final Object inputElement)
    {
        // Top-level elements are computed the same way as the children of the input.
        return getChildren(inputElement);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose()
    {
        fASContentProvider.dispose();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     * java.lang.Object, java.lang.Object)
     */
    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
    {
        // provides access to input element's children to viewer
        if (newInput instanceof IWorkspaceRoot) {
            // When a workspace root becomes the input, the viewer is given the array of its
            // children as the new input. That setInput call triggers inputChanged again, and the
            // second call does nothing because an array is not an IWorkspaceRoot.
            viewer.setInput(getChildren(newInput));
        }
    }
}
