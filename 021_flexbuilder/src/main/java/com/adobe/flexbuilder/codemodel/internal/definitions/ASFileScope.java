package com.adobe.flexbuilder.codemodel.internal.definitions;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.internal.tree.FileNode;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * FileScope definition that allows for package declarations at the file scope.
 * 
 */

public class ASFileScope extends ASScope
{

    protected FileNode fFileNode;
    /**
     * Null means not yet computed, which is why a Boolean is used instead of a boolean.
     */
    protected Boolean fIsEditableFile;

    public ASFileScope(FileNode fileNode)
    {
        super(fileNode);
        fFileNode = fileNode;
    }

    /**
     * Check if the file represented by this scope is editable. SWC files
     * are treated as readonly.
     * The result is cached after the first call.
     * 
     * @return boolean Is the file editable.
     */
    protected boolean isEditableFile()
    {
        if (fIsEditableFile == null)
        {
            boolean isEditable = true;
            // A file node or path that is null counts as editable, so lookups still go through the
            // package members.
            if (fFileNode != null && fFileNode.getPath() != null)
            {
                // Only SWC files are readonly. So check for
                // the extension.
                if (fFileNode.getPath().endsWith(".swc"))
                    isEditable = false;
            }

            // Cached for the life of the scope, so a later change to the node's path is not
            // noticed.
            fIsEditableFile = new Boolean(isEditable);
        }

        return fIsEditableFile.booleanValue();
    }

    /**
     * Returns the scope of the file node's temporary enclosing scope if there
     * is one, otherwise the inherited containing scope.
     * 
     * @return IASScope
     */
    protected IASScope getContainingScope()
    {
        if (fFileNode != null)
        {
            // A temporary enclosing scope, when set, replaces the normal parent chain for lookups
            // that climb out of this file.
            IScopedNode containerNode = fFileNode.getTemporaryEnclosingScope();
            if (containerNode != null)
            {
                return containerNode.getScope();
            }
        }

        return super.getContainingScope();
    }
    
    /**
     * The original filter is copied, so the caller's access and search settings stay as they were
     * after the package lookup.
     */
    protected ASDefinitionFilter createPackageMemberFilter(ASDefinitionFilter originalFilter, PackageNode packageNode)
    {
        // copy the filter to a new one
        ASDefinitionFilter packageMemberFilter = new ASDefinitionFilter(originalFilter);

        // package members can only be accessed as PUBLIC members
        packageMemberFilter.setAccessRule(ASDefinitionFilter.AccessValue.PUBLIC);

        // don't search up the scope stack since they will be done via the enclosing scope
        packageMemberFilter.setSearchScopeRule(ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS);
        
        return packageMemberFilter;
    }

    protected IDefinition findDefinitionByName(String name,
            ASDefinitionFilter filter,
            ASDefinitionCache cache,
            HashSet recursionGuard)
    {
        // Package members are searched before the file's own scope, so a public package member
        // shadows a file-level definition with the same name. SWC scopes skip this and go straight
        // to the inherited lookup.
        if (this.isEditableFile())
        {
            // the package in the middle rule applies
            IASNode[] childNodes = fFileNode.getChildren();
            if ((childNodes != null) && (childNodes.length > 0))
            {
                for (int i = 0; i < childNodes.length; i++)
                {
                    if (childNodes[i] instanceof PackageNode)
                    {
                        // A new filter is built for each package child, so two packages in one
                        // file are each searched with the same public, immediate-members rules.
                        ASDefinitionFilter packageMemberFilter = this.createPackageMemberFilter(filter, (PackageNode)childNodes[i]);

                        ASScope packageScope = ((PackageNode)childNodes[i]).getContents().getASScope();
                        // The recursion guard is not passed into the package scope, so it only
                        // protects the inherited lookup below.
                        IDefinition packageDef = packageScope.findDefinitionByName(name, packageMemberFilter, cache);

                        // The first package, in child order, that has a match wins, and later
                        // packages are not searched.
                        if (packageDef != null)
                            return packageDef;
                    }
                }
            }
        }
        
        // This is reached only when no package member matched.
        return super.findDefinitionByName(name, filter, cache, recursionGuard);
    }
    
    protected void findAllDefinitionsByName(String name, 
            ASDefinitionFilter filter,
            ASDefinitionCache cache,
            HashSet recursionGuard,
            ArrayList definitions)
    {
        if (this.isEditableFile())
        {
            // the package in the middle rule applies
            IASNode[] childNodes = fFileNode.getChildren();
            if ((childNodes != null) && (childNodes.length > 0))
            {
                for (int i = 0; i < childNodes.length; i++)
                {
                    if (childNodes[i] instanceof PackageNode)
                    {
                        ASDefinitionFilter packageMemberFilter = this.createPackageMemberFilter(filter, (PackageNode)childNodes[i]);

                        ASScope packageScope = ((PackageNode)childNodes[i]).getContents().getASScope();
                        // Every package adds its matches before the inherited search runs, so
                        // package members come first in the list and the same definition can
                        // appear twice if both searches find it.
                        packageScope.findAllDefinitionsByName(name, packageMemberFilter, cache, definitions);
                    }
                }
            }
        }
                
        super.findAllDefinitionsByName(name, filter, cache, recursionGuard, definitions);
    }

    /**
     * Find all definitions in this scope, including the public members of
     * packages declared in an editable file, that match the filter.
     * 
     * @param filter
     * @param cache
     * @param recursionGuard
     * @param definitions
     */
    protected void findAllDefinitions(ASDefinitionFilter filter,
            ASDefinitionCache cache,
            HashSet recursionGuard,
            ArrayList definitions)
    {
        if (this.isEditableFile())
        {
            IASNode[] childNodes = fFileNode.getChildren();
            if ((childNodes != null) && (childNodes.length > 0))
            {
                for (int i = 0; i < childNodes.length; i++)
                {
                    if (childNodes[i] instanceof PackageNode)
                    {
                        ASDefinitionFilter packageMemberFilter = this.createPackageMemberFilter(filter, (PackageNode)childNodes[i]);

                        ASScope packageScope = ((PackageNode)childNodes[i]).getContents().getASScope();
                        // Package members go in first, ahead of this scope's own definitions, and
                        // nothing removes duplicates between the two.
                        packageScope.findAllDefinitions(packageMemberFilter, cache, definitions);
                        
                    }
                }
            }            
        }
        
        super.findAllDefinitions(filter, cache, recursionGuard, definitions);
    }
}
