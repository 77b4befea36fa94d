/*
 * Adds application files that the project still lists but that no longer exist on disk to the
 * workbench resource tree. At construction it maps each missing resource's parent to its missing
 * children, walking up through missing folders. getChildren then merges those entries with the
 * real children. The map is built once, so later deletions or restorations do not appear.
 */
package com.adobe.flexbuilder.editors.common.ui.project.properties;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

/**
 * Provides content for the list of applications in a project.
 * The content provider also includes application files
 * that no longer exist.
 */
public class ApplicationsContentProvider extends BaseWorkbenchContentProvider implements IContentProvider {
    
    public ApplicationsContentProvider(IActionScriptProject project) {
        this.project = project;
        initializeDeletedApplicationsTree();
    }
    
    private void initializeDeletedApplicationsTree() {
        deleted = new HashMap();
        IFile[] applicationFiles = project.getApplicationFiles();
        for (int i = 0; i < applicationFiles.length; ++i) {
            IFile file = applicationFiles[i];
            if (!file.exists()) {
                addDeletedNode(file);
            }
        }
    }
    
    private void addDeletedNode(IResource resource) {
        IContainer parent = resource.getParent();
        // Recursing up keeps missing folder chains reachable. For src/a/App.mxml with src present
        // and a missing, the walk records src→{a} and then a→{App.mxml}.
        if (!parent.exists()) {
            addDeletedNode(parent);
        }
        
        Set children = (Set)deleted.get(parent);
        if (children == null) {
            children = new HashSet();
            deleted.put(parent, children);
        }
        
        children.add(resource);
    }
    
    /**
     *  @see org.eclipse.ui.model.BaseWorkbenchContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object element) {
        Object[] children = super.getChildren(element);
        Set deletedChildren = getDeletedChildren(element);
        // Elements with no missing children return the base provider's array unchanged.
        if (deletedChildren == null) {
            return children;
        }
        
        // The union is built in a HashSet, so duplicates are dropped and the base provider's
        // ordering is lost.
        Set allChildren = new HashSet(deletedChildren);
        allChildren.addAll(Arrays.asList(children));
        return allChildren.toArray();
    }
    
    private Set getDeletedChildren(Object element) {
        return (Set)deleted.get(element);
    }
    
    private Map deleted;
    private final IActionScriptProject project;
}
