package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.GlobalFilterContext;
import com.adobe.flexbuilder.codemodel.definitions.filters.NodeFilterContext;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Baseclass for ActionScript definition index
 */
public abstract class BaseDefinitionIndex <T extends IDefinition > implements IIndex
{
    /**
     * Held weakly so the index does not keep the project alive; getWorkspace returns null once it
     * is collected.
     */
    protected final WeakReference< CompilerProject > projectRef;
    /**
     * Must have length zero. toArray then always allocates a new array of the right element type
     * instead of filling this shared one.
     */
    private final T[] emptyArray;
    private final ASDefinitionFilter.ClassificationValue classificationValue;

    /**
     * @param project the project associated with the index
     * @param emptyArray an empty array of the type of definition in the index
     * @param classificationValue the classification of the definitions in the index
     */
    protected BaseDefinitionIndex(ICompilerProject project, T[] emptyArray, ASDefinitionFilter.ClassificationValue classificationValue)
    {
        this.projectRef = new WeakReference< CompilerProject >( ( CompilerProject )project );
        this.emptyArray = emptyArray;
        this.classificationValue = classificationValue;
    }

    protected IWorkspace getWorkspace(){
        final CompilerProject project = projectRef.get();
        return project == null ? null : project.getWorkspace();
    }

    /**
     * Gets all the definitions with the short name (fully qualified names are not accepted.)<br>
     *
     * @param shortName The short name of the definitions to search for within the index.
     * @return The definitions in the index with the specific name; uses the generic type
     *   associated with the class.
     */
    protected final T[] getDefinitionsByShortName( final String shortName )
    {
        // Callers must hold the code model lock; this is checked only when assertions are enabled.
        assert CMFactoryInternal.hasLockObject();
        // Qualified names are rejected without searching; for example, "flash.events.Event" gives
        // an empty array.
        if (shortName.indexOf('.') != -1) 
            return emptyArray;
        
      
        // Searches every scope at every access level without requiring imports, so a short name
        // matches in any package.
        ASDefinitionFilter filter = new ASDefinitionFilter(
                classificationValue,
                ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
                ASDefinitionFilter.AccessValue.ALL,
                GlobalFilterContext.get());
        // don't require imports
        filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);
        filter.setIncludeExcludedClasses(true);
        ArrayList<IDefinition> defs = new ArrayList<IDefinition>();

        ASScopeUtils.findAllDefinitionsByName(projectRef.get().getScope(), projectRef.get(), shortName, filter, defs);
        
        return defs.toArray( emptyArray );
    }
    
    /**
     * Gets a definition with the given qualified name.<br>
     * <br>
     * If multiple definitions match the qualified name, only one is returned.<br>
     *
     * @param qualifiedName The qualified name of the definition to search for.
     * @return The single definition with the given qualified name; null if none is found.
     */
    protected final T getDefinitionByQualifiedName( final String qualifiedName )
    {
        assert CMFactoryInternal.hasLockObject();

        // Imports are required here, so only names reachable through this context's import set
        // match.
        final ASDefinitionFilter filter = new ASDefinitionFilter(
                classificationValue,
                ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
                ASDefinitionFilter.AccessValue.ALL,
                GlobalFilterContext.get(Collections.singleton(""), true));
        filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.YES);
        filter.setIncludeExcludedClasses(true);

        // When several definitions share the name, only one is returned.
        return (T)ASScopeUtils.findDefinitionByName(projectRef.get().getScope(), projectRef.get(), qualifiedName, filter);
    }

    /**
     * Gets a definition with a given qualified name that would, when coded as an AS MXML tag,
     * resolve internally to the given qualified name.  This is determined by the global file
     * imports.<br>
     *
     * @param asIsMXMLName The qualified name coded as an AS MXML tag
     * @param importedPackages The packages imported into the file.
     * @return A definition matching the given name; null if no matches.
     */
    protected final T getDefinitionByAsIsName( final String asIsMXMLName, Collection<String> importedPackages )
    {
        assert CMFactoryInternal.hasLockObject();
        
        // Access is limited to INTERNAL, and importedPackages decides which unqualified tag names
        // resolve.
        final ASDefinitionFilter filter = new ASDefinitionFilter(
                classificationValue,
                ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
                ASDefinitionFilter.AccessValue.INTERNAL,
                GlobalFilterContext.get(importedPackages, true));
        filter.setIncludeExcludedClasses(true);

        return (T)ASScopeUtils.findDefinitionByName(projectRef.get().getScope(), projectRef.get(), asIsMXMLName, filter);
    }

    /**
     * Gets all the definitions of this type indexed.
     *
     * @param includeExcludedClasses true if excluded classes should be included.
     * @return All the indexed definitions
     */
    protected T[] getAllDefinitions(boolean includeExcludedClasses)
    {
        assert CMFactoryInternal.hasLockObject();
        
        final ASDefinitionFilter filter = new ASDefinitionFilter(
                classificationValue,
                ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
                ASDefinitionFilter.AccessValue.ALL,
                GlobalFilterContext.get());
        // Imports are not required, so every definition of this classification in the project is
        // returned.
        filter.setIncludeExcludedClasses(includeExcludedClasses);
        filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);

        ArrayList<IDefinition> defs = new ArrayList<IDefinition>();

        // find all the definitions
        ASScopeUtils.findAllDefinitions(projectRef.get().getScope(), projectRef.get(),  filter, defs);

        return defs.toArray( emptyArray );
    }

    /**
     * Gets all the definitions of this type that are visible to a coded context as represented
     * by the passed node.<br>
     *
     * @param node The node representing the acting context (an MXML of AS node)
     * @return The definitions requested.
     */
    protected T[] getAllDefinitions(IASNode node)
    {
        List<IDefinition> defs = new ArrayList<IDefinition>();
        // The search starts at node when it is scoped, otherwise at its nearest scoped ancestor.
        // Without one, the result is an empty array.
        IASNode acting = ( node instanceof IScopedNode ) ?
        node : node.getAncestorOfType(IScopedNode.class );

        if ( acting instanceof IScopedNode )
        {
            IASScope scope = ( ( IScopedNode )acting).getScope();

            final ASDefinitionFilter filter = new ASDefinitionFilter(
                    classificationValue,
                    ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
                    ASDefinitionFilter.AccessValue.INTERNAL,
                    new NodeFilterContext(acting));
            filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);

            ASScopeUtils.findAllDefinitions(scope, projectRef.get(), filter, defs);
        }

        return defs.toArray( emptyArray );
    }

}
