/*
 * Looks up namespace definitions in a compiler project through BaseDefinitionIndex, restricted to
 * the NAMESPACES classification. Listing and URI queries both start from getAllNamespaces(), which
 * includes excluded definitions. The URI search then filters that list with a linear scan. Name
 * lookups and the node-based listing delegate directly to the base class.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.internal.definitions.NamespaceDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.INamespaceNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Name index specifically for namespaces.
 * 
 */
public class NamespaceNameIndex extends BaseDefinitionIndex<INamespaceDefinition> implements INamespaceNameIndex
{
    /*
     * Constructor
     */

    protected NamespaceNameIndex(ICompilerProject project)
    {
        super(project, new INamespaceDefinition[0], ASDefinitionFilter.ClassificationValue.NAMESPACES);
    }

    /*
     * Index overrides
     */

    @Override
    public String getIndexID()
    {
        return "namespaceIndex";
    }

    /*
     * INamespaceNameIndex implementation
     */

    @Override
    public INamespaceDefinition[] getAllNamespaces()
    {
        // Passing true means excluded namespaces are listed too.
        return getAllDefinitions(true);
    }
    
    @Override
    public INamespaceDefinition[] getAllNamespaces(boolean includeBuiltins)
    {
        INamespaceDefinition[] allNamespaces = getAllNamespaces();
        // When the flag is false, the plain list is returned unchanged. When it is true, the
        // public namespace definition is appended, so three indexed namespaces give four entries.
        if (!includeBuiltins)
        {
            return allNamespaces;
        }

        ArrayList<INamespaceDefinition> list = new ArrayList<INamespaceDefinition>(allNamespaces.length);
        Collections.addAll(list, allNamespaces);
        list.add(NamespaceDefinition.getPublicNamespaceDefinition());
        
        return list.toArray(new INamespaceDefinition[0]);
    }

    @Override
    public INamespaceDefinition getByAsIsName(String name, Collection<String> packages)
    {
        return getDefinitionByAsIsName(name, packages);
    }

    @Override
    public INamespaceDefinition getByQualifiedName(String qualifiedName)
    {
        return getDefinitionByQualifiedName(qualifiedName);
    }

    @Override
    public INamespaceDefinition[] getByShortName(String shortName)
    {
        return getDefinitionsByShortName(shortName);
    }

    @Override
    public INamespaceDefinition[] getByURI(String uri)
    {
        // Callers must hold the code model lock object; the check runs only when assertions are
        // enabled.
        assert CMFactoryInternal.hasLockObject();

        ArrayList<INamespaceDefinition> retVal = new ArrayList<INamespaceDefinition>();

        // A null URI yields an empty array, and namespaces whose own URI is null are skipped.
        if (uri != null)
        {
            INamespaceDefinition[] allNamespaces = getAllNamespaces();
            for (int i = 0; i < allNamespaces.length; i++)
            {
                String testURI = allNamespaces[i].getURI();
                if (testURI != null)
                {
                    // compareTo returning zero means the two strings are exactly equal, so
                    // matching is case-sensitive; every namespace with that URI is returned, not
                    // just the first.
                    if (uri.compareTo(testURI) == 0)
                    {
                        retVal.add(allNamespaces[i]);
                    }
                }
            }
        }

        return retVal.toArray(new INamespaceDefinition[0]);
    }

    @Override
    public INamespaceDefinition[] getAllNamespaces(IASNode context)
    {
        // The node-based listing is done entirely by the base class's getAllDefinitions(IASNode).
        return getAllDefinitions(context);
    }
}
