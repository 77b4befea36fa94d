package com.adobe.flexbuilder.codemodel.scopes;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IScopedDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.internal.definitions.ScopedDefinitionBase;
import org.apache.flex.compiler.internal.scopes.ASProjectScope;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.internal.scopes.ScopeView;
import org.apache.flex.compiler.internal.scopes.TypeScope;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.scopes.IDefinitionSet;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.FilterPredicate;
import com.adobe.flexbuilder.codemodel.internal.as.indices.PackageNameIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lookups of definitions in compiler scopes, following the rules of an
 * {@link ASDefinitionFilter}: the filter's search scope rule tells which scopes
 * are searched (the scope itself, the scopes of the base types, the containing
 * scopes up to the project), its other rules tell which of the definitions
 * found are returned. Inner scopes are searched first, so the first definition
 * returned is the one that hides the others.
 */
public class ASScopeUtils
{
    /**
     * Classes carrying this metadata are left out unless the filter includes excluded classes.
     */
    private static final String EXCLUDE_CLASS = "ExcludeClass"; //$NON-NLS-1$

    /**
     * Only static methods; never instantiated.
     */
    private ASScopeUtils()
    {
    }

    /**
     * @return the first definition with the given name that the filter accepts,
     * or null
     */
    public static IDefinition findDefinitionByName(IASScope scope, ICompilerProject project, String name, ASDefinitionFilter filter)
    {
        List<IDefinition> definitions = new ArrayList<IDefinition>(2);
        findAllDefinitionsByName(scope, project, name, filter, definitions);
        // Inner scopes come first, so index 0 is the definition that hides the rest. A qualified
        // name yields at most one.
        return definitions.isEmpty() ? null : definitions.get(0);
    }

    /**
     * Adds every definition with the given name that the filter accepts. A name
     * with dots is taken as a qualified name and looked up in the project.
     */
    public static void findAllDefinitionsByName(IASScope scope, ICompilerProject project, String name, ASDefinitionFilter filter, Collection<IDefinition> definitions)
    {
        // A null or empty name finds nothing and leaves the collection unchanged.
        if (name == null || name.length() == 0)
            return;

        // Keeps insertion order, so results stay innermost first, and adds a definition reached
        // through two scopes only once.
        Set<IDefinition> found = new LinkedHashSet<IDefinition>();
        // Only an ASScope gives the predicate and the import check a scope; any other scope runs
        // them without one.
        ASScope filterScope = scope instanceof ASScope ? (ASScope)scope : null;
        FilterPredicate predicate = new FilterPredicate(project, filterScope, filter);

        // Any dot makes the name qualified. "flash.display.Sprite" is looked up whole in the
        // project scope, and no local scope is searched.
        int dot = name.lastIndexOf('.');
        if (dot != -1)
        {
            // With no project scope, nothing is added.
            ASProjectScope projectScope = getProjectScope(scope, project);
            if (projectScope != null)
            {
                IDefinition definition = projectScope.findDefinitionByName(name);
                // A qualified name names its package itself: no import is needed to see it.
                if (definition != null && accepts(definition, true, false, project, filter, predicate, filterScope))
                    found.add(definition);
            }
            definitions.addAll(found);
            return;
        }

        // Only the project scope's entry is judged by the project access rule and the import
        // check.
        for (ScopeEntry entry : getScopesToSearch(scope, project, filter))
        {
            IDefinitionSet set = entry.scope.getLocalDefinitionSetByName(name);
            if (set == null)
                continue;
            // One name can have several definitions in one scope; each is judged on its own.
            for (int i = 0; i < set.getSize(); i++)
            {
                IDefinition definition = set.getDefinition(i);
                if (accepts(definition, entry.isProjectScope, true, project, filter, predicate, filterScope))
                    found.add(definition);
            }
        }
        definitions.addAll(found);
    }

    /**
     * Adds every definition the filter accepts in the scopes it searches.
     */
    public static void findAllDefinitions(IASScope scope, ICompilerProject project, ASDefinitionFilter filter, Collection<IDefinition> definitions)
    {
        Set<IDefinition> found = new LinkedHashSet<IDefinition>();
        ASScope filterScope = scope instanceof ASScope ? (ASScope)scope : null;
        FilterPredicate predicate = new FilterPredicate(project, filterScope, filter);

        if (scope instanceof PackageNameIndex.PackageScope)
        {
            // A package of the package index holds its members by base name (from the project
            // scope's qualified names) and its child packages.
            PackageNameIndex.PackageScope packageScope = (PackageNameIndex.PackageScope)scope;
            // The top-level package has an empty name, so "Foo" is looked up as "Foo", while in
            // "mx.core" it becomes "mx.core.Foo".
            String prefix = packageScope.getPackageName().length() > 0 ? packageScope.getPackageName() + "." : ""; //$NON-NLS-1$ //$NON-NLS-2$
            for (String name : packageScope.getChildDefinitions())
            {
                // A name the project scope does not know gives null, which accepts rejects.
                IDefinition definition = ((ASProjectScope)project.getScope()).findDefinitionByName(prefix + name);
                // Listed package members need no import, and no file scope applies.
                if (accepts(definition, true, false, project, filter, predicate, null))
                    found.add(definition);
            }
            found.addAll(packageScope.getChildPackages());
            definitions.addAll(found);
            return;
        }

        for (ScopeEntry entry : getScopesToSearch(scope, project, filter))
        {
            for (IDefinition definition : localDefinitions(entry.scope))
            {
                if (accepts(definition, entry.isProjectScope, true, project, filter, predicate, filterScope))
                    found.add(definition);
            }
        }
        definitions.addAll(found);
    }

    /**
     * The definitions of the scope. An instance or static view of a type scope holds none of its
     * own: its members are the type scope's, taken by name through the view.
     */
    private static Collection<IDefinition> localDefinitions(IASScope scope)
    {
        // An ordinary scope lists its own definitions.
        if (!(scope instanceof ScopeView))
            return scope.getAllLocalDefinitions();
        List<IDefinition> definitions = new ArrayList<IDefinition>();
        // Names come from the type's scope; the view gives a null set for names it does not
        // expose.
        for (String name : ((ScopeView)scope).getDefinition().getContainedScope().getAllLocalNames())
        {
            IDefinitionSet set = scope.getLocalDefinitionSetByName(name);
            for (int i = 0; set != null && i < set.getSize(); i++)
                definitions.add(set.getDefinition(i));
        }
        return definitions;
    }

    private static boolean accepts(IDefinition definition, boolean atProjectLevel, boolean checkImports, ICompilerProject project,
                                   ASDefinitionFilter filter, FilterPredicate predicate, ASScope filterScope)
    {
        // Null is rejected first, so the later checks can rely on a definition.
        if (definition == null || !predicate.apply(definition))
            return false;

        // The ExcludeClass check applies only to classes.
        if (!filter.includeExcludedClasses() && definition instanceof IClassDefinition && definition.getMetaTagByName(EXCLUDE_CLASS) != null)
            return false;

        if (atProjectLevel)
        {
            if (!filter.matchesProjectAccessRule(definition, project))
                return false;
            // Outside the file, a definition is seen only through an import (or the
            // implicit imports), unless the filter does not require imports.
            if (checkImports && !(definition instanceof IPackageDefinition) && filter.getRequireImportsValue() == ASDefinitionFilter.RequireImportsValue.YES)
            {
                Set<INamespaceDefinition> namespaces = filter.getNamespaceSet(project, filterScope);
                // The file's imports of that name (explicit ones too) hold even where open namespaces are not searched.
                if (filterScope != null)
                    namespaces.addAll(filterScope.getNamespaceSetForName(project, definition.getBaseName()));
                INamespaceDefinition namespace = definition.resolveNamespace(project);
                // Rejected only when both the definition's namespace and the allowed set are known
                // and the namespace is outside the set. An unresolved namespace or an empty set
                // lets it pass.
                if (namespace != null && !namespaces.isEmpty() && !namespaces.contains(namespace))
                    return false;
            }
            return true;
        }
        return filter.matchesAccessRule(definition, project);
    }

    /**
     * A scope to search, marked when it is the project scope, which accepts judges by the
     * project-level rules.
     */
    private static class ScopeEntry
    {
        final IASScope scope;
        final boolean isProjectScope;

        ScopeEntry(IASScope scope, boolean isProjectScope)
        {
            this.scope = scope;
            this.isProjectScope = isProjectScope;
        }
    }

    /**
     * The scopes to search, innermost first.
     */
    private static List<ScopeEntry> getScopesToSearch(IASScope scope, ICompilerProject project, ASDefinitionFilter filter)
    {
        List<ScopeEntry> scopes = new ArrayList<ScopeEntry>();
        // Keeps each scope once when several paths reach it, for example an interface implemented
        // twice up the hierarchy.
        Set<IASScope> seen = new LinkedHashSet<IASScope>();
        // A null scope means no scopes, so nothing is found.
        if (scope == null)
            return scopes;

        // The project scope is searched alone, as the project level, whatever the rule.
        if (scope instanceof ASProjectScope)
        {
            scopes.add(new ScopeEntry(scope, true));
            return scopes;
        }

        ASDefinitionFilter.SearchScopeValue rule = filter.getSearchScopeRule();
        // No rule means every scope is searched.
        if (rule == null)
            rule = ASDefinitionFilter.SearchScopeValue.ALL_SCOPES;

        switch (rule)
        {
            case IMMEDIATE_MEMBERS:
                addScope(scope, scopes, seen);
                break;
            case INHERITED_MEMBERS:
                addScopeAndInherited(scope, project, scopes, seen);
                break;
            // CONTAINING_SCOPES walks outward without inherited members; ALL_SCOPES also adds the
            // base types at each level.
            case CONTAINING_SCOPES:
            case ALL_SCOPES:
                boolean inherit = rule == ASDefinitionFilter.SearchScopeValue.ALL_SCOPES;
                for (IASScope current = scope; current != null; current = current.getContainingScope())
                {
                    // Stops below the project scope, which is added once, last and marked as the
                    // project level.
                    if (current instanceof ASProjectScope)
                        break;
                    if (inherit)
                        addScopeAndInherited(current, project, scopes, seen);
                    else
                        addScope(current, scopes, seen);
                }
                ASProjectScope projectScope = getProjectScope(scope, project);
                if (projectScope != null && seen.add(projectScope))
                    scopes.add(new ScopeEntry(projectScope, true));
                break;
        }
        return scopes;
    }

    /**
     * A type's scope holds its static members; its instance members are in the
     * instance scope, which is searched with it.
     */
    private static void addScope(IASScope scope, List<ScopeEntry> scopes, Set<IASScope> seen)
    {
        if (scope == null || !seen.add(scope))
            return;
        scopes.add(new ScopeEntry(scope, false));
        // The instance scope follows its type scope right away, before any other scope.
        if (scope instanceof TypeScope)
        {
            ASScope instanceScope = ((TypeScope)scope).getInstanceScope();
            if (instanceScope != null && seen.add(instanceScope))
                scopes.add(new ScopeEntry(instanceScope, false));
        }
    }

    /**
     * Adds the scope and, when it belongs to a class or interface, the scopes of
     * its base classes and of every interface it implements or extends.
     */
    private static void addScopeAndInherited(IASScope scope, ICompilerProject project, List<ScopeEntry> scopes, Set<IASScope> seen)
    {
        addScope(scope, scopes, seen);

        IScopedDefinition definition = scope.getDefinition();
        // Only types have inherited scopes, and base types cannot be resolved without a project.
        if (!(definition instanceof ITypeDefinition) || project == null)
            return;

        if (definition instanceof IClassDefinition)
        {
            // Base-class scopes come after the type's own scope, so its own members are found
            // first.
            Iterator<IClassDefinition> classes = ((IClassDefinition)definition).classIterator(project, false);
            while (classes.hasNext())
                addScope(getContainedScope(classes.next()), scopes, seen);
        }
        // Interfaces come after all base classes.
        for (IInterfaceDefinition iface : ((ITypeDefinition)definition).resolveAllInterfaces(project))
            addScope(getContainedScope(iface), scopes, seen);
    }

    private static IASScope getContainedScope(IDefinition definition)
    {
        if (definition instanceof ScopedDefinitionBase)
            return ((ScopedDefinitionBase)definition).getContainedScope();
        // Null here is skipped by addScope.
        return null;
    }

    private static ASProjectScope getProjectScope(IASScope scope, ICompilerProject project)
    {
        // The project's scope is preferred; otherwise the outermost project scope of the chain is
        // used.
        if (project != null && project.getScope() instanceof ASProjectScope)
            return (ASProjectScope)project.getScope();
        for (IASScope current = scope; current != null; current = current.getContainingScope())
        {
            if (current instanceof ASProjectScope)
                return (ASProjectScope)current;
        }
        return null;
    }
}
