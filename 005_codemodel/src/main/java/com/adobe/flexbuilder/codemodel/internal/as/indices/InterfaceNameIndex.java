/*
 * Looks up interface definitions in a compiler project by reusing the lookup machinery of
 * BaseDefinitionIndex, restricted to the INTERFACES classification. Name queries and plain
 * listings delegate straight to the base class. The node-based listing works differently: it
 * starts at the scope around an AST node and collects definitions through ASScopeUtils, using a
 * filter built for that node.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Index class for interface definitions.
 * 
 */
public class InterfaceNameIndex extends BaseDefinitionIndex<IInterfaceDefinition> implements IInterfaceNameIndex
{
    /*
     * Constructor
     */

    protected InterfaceNameIndex(ICompilerProject project)
    {
        // The empty typed array gives the base class the element type for the arrays it returns,
        // and the classification limits the indexed definitions to interfaces.
        super(project, new IInterfaceDefinition[0], ASDefinitionFilter.ClassificationValue.INTERFACES);
    }

    /*
     * Index overrides
     */

    @Override
    public String getIndexID()
    {
        return "interface";
    }

    /*
     * IInterfaceNameIndex implementation
     */

    @Override
    public IInterfaceDefinition[] getByShortName(String name)
    {
        return getDefinitionsByShortName(name);
    }

    @Override
    public IInterfaceDefinition getByQualifiedName(String qualifiedName)
    {
        return getDefinitionByQualifiedName(qualifiedName);
    }

    @Override
    public IInterfaceDefinition getByAsIsName(String name, Collection<String> importedPackages)
    {
        return getDefinitionByAsIsName(name, importedPackages);
    }

    @Override
    public IInterfaceDefinition[] getAllInterfaces()
    {
        // The no-argument form leaves out excluded interfaces.
        return getAllInterfaces(false);
    }

    @Override
    public IInterfaceDefinition[] getAllInterfaces(boolean includeExcludedInterfaces)
    {
        return getAllDefinitions(includeExcludedInterfaces);
    }

    @Override
    public IInterfaceDefinition[] getAllInterfaces(IASNode context)
    {
        List<IDefinition> definitions = new ArrayList<IDefinition>();

        // Uses the node itself when it already carries a scope, otherwise its nearest scoped
        // ancestor; if neither exists, the result is an empty array.
        IASNode scopeNode = context instanceof IScopedNode ? context : context.getAncestorOfType(IScopedNode.class);
        if (scopeNode instanceof IScopedNode)
        {

            IASScope scope = ((IScopedNode) scopeNode).getScope();
            ASDefinitionFilter filter = ASDefinitionFilter.createAllInterfacesFilter(scopeNode);
            // Turning off the import requirement lets interfaces be found whether or not their
            // package is imported at the context node.
            filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);

            // Find all definitions based off the scope, project, and filter.
            ASScopeUtils.findAllDefinitions(scope, projectRef.get(), filter, definitions);
        }

        // Results are gathered as IDefinition and copied into an interface-typed array on return.
        return definitions.toArray(new IInterfaceDefinition[0]);
    }

}
