/*
 * Looks up members of a membered definition, either by name or in full, filtered by an
 * ASDefinitionFilter. Package definitions from the package name index are searched through their
 * index package scope; any other definition is searched through its contained scope with
 * ASScopeUtils. For classes, the filter's STATIC modifier rule picks the static or instance half
 * of the type scope before searching. When the filter neither requires nor excludes STATIC, the
 * whole scope is searched.
 */
package com.adobe.flexbuilder.codemodel.definitions;

import org.apache.flex.compiler.common.ASModifier;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IMemberedDefinition;
import org.apache.flex.compiler.internal.scopes.TypeScope;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.internal.as.indices.PackageNameIndex;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberedDefinitionUtils
{
    /**
     * Returns whatever findDefinitionByName finds in the chosen scope. The asserts apply only on
     * the package path: the project must be the package's own and the name must be non-empty.
     */
    public static IDefinition getMemberByName(IMemberedDefinition memberedDefinition, ICompilerProject project, final String name, ASDefinitionFilter filter)
    {
        if (memberedDefinition instanceof PackageNameIndex.PackageDefinition)
        {
            PackageNameIndex.PackageDefinition packageDefinition = (PackageNameIndex.PackageDefinition)memberedDefinition;
            assert project == packageDefinition.getProject();
            assert name.length() != 0;
            PackageNameIndex.PackageScope packageScope = packageDefinition.getPackageScope();
            return ASScopeUtils.findDefinitionByName(packageScope, project, name, filter);
        }
        IASScope scope = memberedDefinition.getContainedScope();
        return ASScopeUtils.findDefinitionByName(scope, project, name, filter);
    }

    public static IDefinition[] getAllMembersByName(IMemberedDefinition memberedDefinition, ICompilerProject project, final String name, ASDefinitionFilter filter)
    {
        if (memberedDefinition instanceof PackageNameIndex.PackageDefinition)
        {
            PackageNameIndex.PackageDefinition packageDefinition = (PackageNameIndex.PackageDefinition)memberedDefinition;
            assert project == packageDefinition.getProject();
            if (!filter.includeExcludedClasses())
            {
                filter.setIncludeExcludedClasses(false);
            }
            PackageNameIndex.PackageScope packageScope = packageDefinition.getPackageScope();
            return packageScope.findAllDefinitionsByName(project, name, filter);
        }
        // Only the contained scope is searched, so the filter must not ask for containing scopes
        // to be searched.
        assert !filter.searchContainingScope();
        List<IDefinition> definitions = new ArrayList<IDefinition>();
        IASScope scope = memberedDefinition.getContainedScope();
        // Example: for a class with a static foo and an instance foo, a filter that requires
        // STATIC searches only the static scope and returns just the static foo, while one that
        // excludes STATIC returns just the instance foo. The cast assumes a class's contained
        // scope is a TypeScope.
        if (memberedDefinition instanceof IClassDefinition)
        {
            if (filter.requiresModifier(ASModifier.STATIC))
            {
                scope = ((TypeScope)scope).getStaticScope();
            }
            else if (filter.excludesModifier(ASModifier.STATIC))
            {
                scope = ((TypeScope)scope).getInstanceScope();
            }
        }
        ASScopeUtils.findAllDefinitionsByName(scope, project, name, filter, definitions);
        // Matches are gathered into the list and copied out, so an empty list gives a zero-length
        // array.
        return definitions.toArray(new IDefinition[0]);
    }
    
    /**
     * Uses the same scope selection as getAllMembersByName, but returns every member the filter
     * accepts instead of only those with one name.
     */
    public static IDefinition[] getAllMembers(IMemberedDefinition memberedDefinition, ICompilerProject project, ASDefinitionFilter filter)
    {
        if (memberedDefinition instanceof PackageNameIndex.PackageDefinition)
        {
            PackageNameIndex.PackageDefinition packageDefinition = (PackageNameIndex.PackageDefinition)memberedDefinition;
            assert project == packageDefinition.getProject();
            if (!filter.includeExcludedClasses())
            {
                filter.setIncludeExcludedClasses(false);
            }
            PackageNameIndex.PackageScope packageScope = packageDefinition.getPackageScope();
            return packageScope.findAllDefinitions(project, filter);
        }
        assert !filter.searchContainingScope();
        List<IDefinition> definitions = new ArrayList<IDefinition>();
        IASScope scope = memberedDefinition.getContainedScope();
        if (memberedDefinition instanceof IClassDefinition)
        {
            if (filter.requiresModifier(ASModifier.STATIC))
            {
                scope = ((TypeScope)scope).getStaticScope();
            }
            else if (filter.excludesModifier(ASModifier.STATIC))
            {
                scope = ((TypeScope)scope).getInstanceScope();
            }
        }
        ASScopeUtils.findAllDefinitions(scope, project, filter, definitions);
        return definitions.toArray(new IDefinition[0]);
    }
}
