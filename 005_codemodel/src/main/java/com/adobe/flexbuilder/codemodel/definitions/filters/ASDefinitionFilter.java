package com.adobe.flexbuilder.codemodel.definitions.filters;

import org.apache.flex.compiler.common.ASModifier;
import org.apache.flex.compiler.definitions.IAccessorDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes which definitions a lookup in the code model should return: what
 * kind of definitions (classification), where to look (search scope), which
 * visibility is acceptable (access), which modifiers are required or excluded,
 * and whether imports are needed to see a definition. The filter context gives
 * the namespaces that are open where the lookup happens.
 */
public class ASDefinitionFilter
{
    /**
     * The kinds of definitions a filter accepts.
     */
    public static enum ClassificationValue
    {
        ALL,
        /**
         * Like ALL, but getters and setters fail (ACCESSORS leaves this value out).
         */
        ALL_NO_ACCESSORS,
        ACCESSORS,
        GETTERS,
        SETTERS,
        CLASSES,
        INTERFACES,
        CLASSES_AND_INTERFACES,
        CLASSES_AND_PACKAGES,
        INTERFACES_AND_PACKAGES,
        CLASSES_INTERFACES_AND_PACKAGES,
        CLASSES_INTERFACES_AND_FUNCTIONS,
        PACKAGES,
        FUNCTIONS,
        VARIABLES,
        VARIABLES_AND_FUNCTIONS,
        TYPES_FUNCTIONS_AND_VARIABLES,
        MEMBERS_AND_TYPES,
        NAMESPACES,
        /**
         * Accepts classes only: META_TAG_TYPES is in no matching set but CLASSES.
         */
        META_TAG_TYPES
    }

    /**
     * Where a lookup looks: only the members of the given scope, those members
     * and the inherited ones, the scope and the scopes containing it, or all of
     * these.
     */
    public static enum SearchScopeValue
    {
        /**
         * With this value, searchInheritedScopes and searchContainingScope both return false.
         */
        IMMEDIATE_MEMBERS,
        INHERITED_MEMBERS,
        CONTAINING_SCOPES,
        /**
         * Both searchInheritedScopes and searchContainingScope return true for this value.
         */
        ALL_SCOPES
    }

    /**
     * Whether a definition outside the current file must be imported to be
     * seen: always, never, or only for package-level functions and variables.
     */
    public static enum RequireImportsValue
    {
        YES,
        NO,
        ONLY_FOR_FUNCTIONS_AND_VARIABLES
    }

    /**
     * Which visibility a definition needs to pass the filter. The fixed rules are
     * ordered from narrow to wide: PUBLIC accepts public definitions, INTERNAL
     * also internal ones, PRIVATE everything visible from inside a class
     * (private, protected, internal and public), ALL and INCLUDED accept any
     * definition. A rule made from a user-defined namespace accepts only the
     * definitions in that namespace (plus those of the rule it was joined to).
     */
    public static class AccessValue
    {
        /**
         * The levels are ordered: accepts compares them with >=, so a new fixed rule must keep
         * this ordering. User-defined namespace rules use level 0, below PUBLIC.
         */
        public static final AccessValue PUBLIC = new AccessValue(1, "public"); //$NON-NLS-1$
        public static final AccessValue INTERNAL = new AccessValue(2, "internal"); //$NON-NLS-1$
        public static final AccessValue PRIVATE = new AccessValue(3, "private"); //$NON-NLS-1$
        public static final AccessValue INCLUDED = new AccessValue(4, "included"); //$NON-NLS-1$
        public static final AccessValue ALL = new AccessValue(5, "all"); //$NON-NLS-1$

        private final int fLevel;
        private final String fName;
        private final Set<INamespaceDefinition> fNamespaces;

        private AccessValue(int level, String name)
        {
            fLevel = level;
            fName = name;
            fNamespaces = null;
        }

        /**
         * Used by unionAccessRules. It keeps the wider level together with the namespaces of both
         * rules.
         */
        private AccessValue(int level, Set<INamespaceDefinition> namespaces)
        {
            fLevel = level;
            fName = "namespace"; //$NON-NLS-1$
            fNamespaces = namespaces;
        }

        /**
         * A rule that accepts the definitions of one user-defined namespace.
         */
        public AccessValue(INamespaceDefinition namespace)
        {
            // Level 0 means this rule accepts only definitions that resolve to its namespace, not
            // even public ones.
            fLevel = 0;
            fName = "namespace"; //$NON-NLS-1$
            fNamespaces = new HashSet<INamespaceDefinition>();
            // With a null namespace the set stays empty. The rule then accepts nothing, and
            // isUserDefinedNamespace is false.
            if (namespace != null)
                fNamespaces.add(namespace);
        }

        /**
         * @return the rule for the given namespace: PUBLIC, INTERNAL or PRIVATE for
         * the language namespaces, otherwise a rule for the user-defined namespace.
         * A null namespace gives ALL.
         */
        public static AccessValue createAccessRule(INamespaceDefinition namespace)
        {
            if (namespace == null)
                return ALL;
            // The public and internal tests come before the language namespace test. A namespace
            // passing them gets the narrower rule and is not made PRIVATE.
            if (namespace instanceof INamespaceDefinition.IPublicNamespaceDefinition)
                return PUBLIC;
            if (namespace instanceof INamespaceDefinition.IInternalNamespaceDefinition)
                return INTERNAL;
            if (namespace instanceof INamespaceDefinition.ILanguageNamespaceDefinition)
                return PRIVATE;
            return new AccessValue(namespace);
        }

        /**
         * @return a rule accepting whatever either rule accepts
         */
        public static AccessValue unionAccessRules(AccessValue first, AccessValue second)
        {
            if (first == null)
                return second;
            if (second == null)
                return first;
            // Worked example: PUBLIC (1) joined with a namespace rule (0, {ns}) gives level 1 plus
            // {ns}. That accepts public definitions and those in ns.
            int level = Math.max(first.fLevel, second.fLevel);
            // Two fixed rules return the existing constant with the higher level, so no new object
            // is made.
            if (first.fNamespaces == null && second.fNamespaces == null)
                return level == first.fLevel ? first : second;
            Set<INamespaceDefinition> namespaces = new HashSet<INamespaceDefinition>();
            if (first.fNamespaces != null)
                namespaces.addAll(first.fNamespaces);
            if (second.fNamespaces != null)
                namespaces.addAll(second.fNamespaces);
            // Namespace sets are copied into a new set, so later changes to either rule's set do
            // not reach the union.
            return new AccessValue(level, namespaces);
        }

        /**
         * @return true if the rule carries a user-defined namespace
         */
        public boolean isUserDefinedNamespace()
        {
            return fNamespaces != null && !fNamespaces.isEmpty();
        }

        /**
         * @return the user-defined namespaces of this rule; empty for the fixed rules
         */
        public Set<INamespaceDefinition> getNamespaces()
        {
            // A copy, so callers may change it without altering the rule. The fixed rules give an
            // empty set.
            if (fNamespaces == null)
                return new HashSet<INamespaceDefinition>();
            return new HashSet<INamespaceDefinition>(fNamespaces);
        }

        /**
         * @return true if a definition with the given namespace passes this rule
         */
        boolean accepts(IDefinition definition, ICompilerProject project)
        {
            // INCLUDED and ALL (levels 4 and 5) accept any definition without looking at
            // namespaces or visibility.
            if (fLevel >= INCLUDED.fLevel)
                return true;

            // The namespace match comes before the level checks, so a definition in one of the
            // rule's namespaces passes even at level 0. Without a project, the namespace is not
            // resolved and only the level counts.
            if (fNamespaces != null && project != null)
            {
                INamespaceDefinition ns = definition.resolveNamespace(project);
                if (ns != null && fNamespaces.contains(ns))
                    return true;
            }

            // Each level accepts its own visibility plus those of the levels below it.
            if (fLevel >= PRIVATE.fLevel)
                return definition.isPublic() || definition.isInternal() || definition.isProtected() || definition.isPrivate();
            if (fLevel >= INTERNAL.fLevel)
                return definition.isPublic() || definition.isInternal();
            if (fLevel >= PUBLIC.fLevel)
                return definition.isPublic();
            // Level 0 and no namespace match.
            return false;
        }

        @Override
        public String toString()
        {
            return fName;
        }
    }

    /**
     * A filter kept in a compact form without its context, so that it can be held
     * by links and serialized. getDefinitionFilter gives back a full filter whose
     * context is the given definition; clearContext drops that definition again.
     */
    public static class CachedDefinitionFilter
    {
        private final ASDefinitionFilter fFilter;

        private CachedDefinitionFilter(ASDefinitionFilter filter)
        {
            // A copy, so later changes to the original filter do not reach the cached one. Its
            // modifier sets are copied too.
            fFilter = new ASDefinitionFilter(filter);
            fFilter.fContext = null;
        }

        public ASDefinitionFilter getDefinitionFilter(IDefinition context)
        {
            // Returns the held filter itself, not a copy. Each call replaces the context, also for
            // filters handed out earlier.
            fFilter.fContext = new DefinitionFilterContext(context);
            return fFilter;
        }

        public void clearContext()
        {
            // Drops the reference, so the cached filter no longer holds the definition.
            fFilter.fContext = null;
        }
    }

    private ClassificationValue fClassification;
    private SearchScopeValue fSearchScope;
    /**
     * Null means no access check: matchesAccessRule then accepts everything.
     */
    private AccessValue fPrimaryAccessRule;
    /**
     * Null means getProjectAccessRule falls back to the primary rule.
     */
    private AccessValue fProjectAccessRule;
    private IFilterContext fContext;
    /**
     * By default: imports are required, and implicits and constructors are included.
     * [ExcludeClass] classes and inherited statics are left out. Open namespaces and included
     * scopes are searched.
     */
    private RequireImportsValue fRequireImports = RequireImportsValue.YES;
    private boolean fIncludeImplicitsAndConstructors = true;
    private boolean fIncludeExcludedClasses = false;
    private boolean fIncludeInheritedStatics = false;
    private boolean fFindOpenNamespacesInScope = true;
    private boolean fSearchIncludedScopes = true;
    /**
     * Null until the first modifier is set. Modifiers are held as ASModifier.toString names and
     * turned back with getASModifier when matched.
     */
    private Set<String> fRequiredModifiers;
    private Set<String> fExcludedModifiers;

    public ASDefinitionFilter(ClassificationValue classification, SearchScopeValue searchScope, AccessValue access, IFilterContext context)
    {
        fClassification = classification;
        fSearchScope = searchScope;
        fPrimaryAccessRule = access;
        fContext = context;
    }

    public ASDefinitionFilter(ClassificationValue classification, SearchScopeValue searchScope, AccessValue access, IDefinition context)
    {
        // A null definition or node gives a filter without context.
        this(classification, searchScope, access, context != null ? new DefinitionFilterContext(context) : null);
    }

    public ASDefinitionFilter(ClassificationValue classification, SearchScopeValue searchScope, AccessValue access, IASNode context)
    {
        this(classification, searchScope, access, context != null ? new NodeFilterContext(context) : null);
    }

    /**
     * Copies every rule of the given filter.
     */
    public ASDefinitionFilter(ASDefinitionFilter other)
    {
        fClassification = other.fClassification;
        fSearchScope = other.fSearchScope;
        fPrimaryAccessRule = other.fPrimaryAccessRule;
        fProjectAccessRule = other.fProjectAccessRule;
        // The context and access rules are shared with the other filter, not copied.
        fContext = other.fContext;
        fRequireImports = other.fRequireImports;
        fIncludeImplicitsAndConstructors = other.fIncludeImplicitsAndConstructors;
        fIncludeExcludedClasses = other.fIncludeExcludedClasses;
        fIncludeInheritedStatics = other.fIncludeInheritedStatics;
        fFindOpenNamespacesInScope = other.fFindOpenNamespacesInScope;
        fSearchIncludedScopes = other.fSearchIncludedScopes;
        // Copied, so adding a modifier to one filter leaves the other unchanged.
        if (other.fRequiredModifiers != null)
            fRequiredModifiers = new HashSet<String>(other.fRequiredModifiers);
        if (other.fExcludedModifiers != null)
            fExcludedModifiers = new HashSet<String>(other.fExcludedModifiers);
    }

    // ------------------------------------------------------------------
    // Factories
    // ------------------------------------------------------------------

    private static ASDefinitionFilter create(ClassificationValue classification, IFilterContext context)
    {
        // Factory filters search all scopes and accept any access. Callers narrow them with the
        // setters.
        return new ASDefinitionFilter(classification, SearchScopeValue.ALL_SCOPES, AccessValue.ALL, context);
    }

    private static IFilterContext context(IASNode node)
    {
        return node != null ? new NodeFilterContext(node) : null;
    }

    private static IFilterContext context(IDefinition definition)
    {
        return definition != null ? new DefinitionFilterContext(definition) : null;
    }

    public static ASDefinitionFilter createAllSymbolsFilter(IFilterContext context)
    {
        return create(ClassificationValue.ALL, context);
    }

    public static ASDefinitionFilter createAllSymbolsFilter(IASNode node)
    {
        return createAllSymbolsFilter(context(node));
    }

    public static ASDefinitionFilter createAllSymbolsFilter(IDefinition definition)
    {
        return createAllSymbolsFilter(context(definition));
    }

    public static ASDefinitionFilter createAllObjectsFilter(IFilterContext context)
    {
        return create(ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, context);
    }

    public static ASDefinitionFilter createAllObjectsFilter(IASNode node)
    {
        return createAllObjectsFilter(context(node));
    }

    public static ASDefinitionFilter createAllObjectsFilter(IDefinition definition)
    {
        return createAllObjectsFilter(context(definition));
    }

    public static ASDefinitionFilter createAllFunctionsFilter(IFilterContext context)
    {
        return create(ClassificationValue.FUNCTIONS, context);
    }

    public static ASDefinitionFilter createAllFunctionsFilter(IASNode node)
    {
        return createAllFunctionsFilter(context(node));
    }

    public static ASDefinitionFilter createAllFunctionsFilter(IDefinition definition)
    {
        return createAllFunctionsFilter(context(definition));
    }


    public static ASDefinitionFilter createAllClassesFilter(IFilterContext context)
    {
        return create(ClassificationValue.CLASSES, context);
    }

    public static ASDefinitionFilter createAllClassesFilter(IASNode node)
    {
        return createAllClassesFilter(context(node));
    }

    public static ASDefinitionFilter createAllInterfacesFilter(IFilterContext context)
    {
        return create(ClassificationValue.INTERFACES, context);
    }

    public static ASDefinitionFilter createAllInterfacesFilter(IASNode node)
    {
        return createAllInterfacesFilter(context(node));
    }

    public static ASDefinitionFilter createAllClassesAndInterfacesFilter(IFilterContext context)
    {
        return create(ClassificationValue.CLASSES_AND_INTERFACES, context);
    }

    public static ASDefinitionFilter createAllClassesAndInterfacesFilter(IASNode node)
    {
        return createAllClassesAndInterfacesFilter(context(node));
    }

    public static ASDefinitionFilter createAllClassesAndInterfacesFilter(IDefinition definition)
    {
        return createAllClassesAndInterfacesFilter(context(definition));
    }


    public static ASDefinitionFilter createAllClassesInterfacesAndPackagesFilter(IFilterContext context)
    {
        return create(ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES, context);
    }

    public static ASDefinitionFilter createAllClassesInterfacesAndPackagesFilter(IASNode node)
    {
        return createAllClassesInterfacesAndPackagesFilter(context(node));
    }

    public static ASDefinitionFilter createAllNamespacesFilter(IFilterContext context)
    {
        return create(ClassificationValue.NAMESPACES, context);
    }

    public static ASDefinitionFilter createAllNamespacesFilter(IASNode node)
    {
        return createAllNamespacesFilter(context(node));
    }

    /**
     * A filter for the members a type or package declares itself.
     * 
     * @param includePrivate true to accept private, protected and internal
     * members too, false for public ones only
     */
    public static ASDefinitionFilter createImmediateMemberFilter(IDefinition definition, ClassificationValue classification, boolean includePrivate)
    {
        // includePrivate chooses ALL, not PRIVATE. So definitions in user-defined namespaces pass
        // as well.
        return new ASDefinitionFilter(classification, SearchScopeValue.IMMEDIATE_MEMBERS,
                                      includePrivate ? AccessValue.ALL : AccessValue.PUBLIC, definition);
    }

    /**
     * A filter for the members of a type including the inherited ones.
     * 
     * @param includePrivate true to accept private, protected and internal
     * members too, false for public ones only
     */
    public static ASDefinitionFilter createInheritedMemberFilter(IDefinition definition, ClassificationValue classification, boolean includePrivate)
    {
        return new ASDefinitionFilter(classification, SearchScopeValue.INHERITED_MEMBERS,
                                      includePrivate ? AccessValue.ALL : AccessValue.PUBLIC, definition);
    }

    /**
     * A filter for the members reached through a member access like "a.b",
     * where objectDefinition is the definition "a" resolves to. Through a class
     * or interface name only static members are seen, through a value only
     * instance members; a package gives its own members. Inside the type itself
     * (or a subclass of it) private and protected members are seen, elsewhere
     * only the members the context's namespaces open up.
     */
    public static ASDefinitionFilter createMemberFilter(IExpressionNode left, IDefinition objectDefinition, ClassificationValue classification, ICompilerProject project, IFilterContext context)
    {
        if (objectDefinition instanceof IPackageDefinition)
        {
            // Members reached through a package name need no import, and only public ones are
            // seen.
            ASDefinitionFilter filter = new ASDefinitionFilter(classification, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.PUBLIC, context);
            filter.setRequireImports(RequireImportsValue.NO);
            return filter;
        }

        // Stays PUBLIC unless the expression is written inside the owning class, a subclass, or
        // the same package.
        AccessValue access = AccessValue.PUBLIC;
        ITypeDefinition memberOwner = null;
        // For a value rather than a type name, the members belong to the value's resolved type.
        if (objectDefinition instanceof ITypeDefinition)
            memberOwner = (ITypeDefinition)objectDefinition;
        else if (objectDefinition != null && project != null)
        {
            IDefinition type = objectDefinition.resolveType(project);
            if (type instanceof ITypeDefinition)
                memberOwner = (ITypeDefinition)type;
        }

        if (memberOwner != null && left != null && project != null)
        {
            // The class the expression is written in. Code outside any class keeps PUBLIC.
            IClassNode enclosing = (IClassNode)left.getAncestorOfType(IClassNode.class);
            if (enclosing != null && enclosing.getDefinition() != null)
            {
                IClassDefinition enclosingClass = enclosing.getDefinition();
                // isInstanceOf covers subclasses. Inside class Circle extends Shape, "shape.x"
                // gets PRIVATE, which accepts every visibility of Shape's members.
                if (enclosingClass == memberOwner || enclosingClass.isInstanceOf(memberOwner, project))
                    access = AccessValue.PRIVATE;
                else if (enclosingClass.getPackageName().equals(memberOwner.getPackageName()))
                    access = AccessValue.INTERNAL;
            }
        }

        // INHERITED_MEMBERS, so members of base types are found too. No import is needed for a
        // name reached through "a.".
        ASDefinitionFilter filter = new ASDefinitionFilter(classification, SearchScopeValue.INHERITED_MEMBERS, access, context);
        filter.setRequireImports(RequireImportsValue.NO);
        // A type named on the left is a class reference (static members); the value of a call
        // (new Shape(), a cast, a function's result) is an instance.
        if (objectDefinition instanceof ITypeDefinition && !(left instanceof IFunctionCallNode))
            filter.setRequiredModifier(ASModifier.STATIC);
        else
            filter.setExcludedModifier(ASModifier.STATIC);
        return filter;
    }

    // ------------------------------------------------------------------
    // Rules
    // ------------------------------------------------------------------

    public ClassificationValue getClassification()
    {
        return fClassification;
    }

    public void setClassification(ClassificationValue classification)
    {
        fClassification = classification;
    }

    public SearchScopeValue getSearchScopeRule()
    {
        return fSearchScope;
    }

    public void setSearchScopeRule(SearchScopeValue searchScope)
    {
        fSearchScope = searchScope;
    }

    public AccessValue getPrimaryAccessRule()
    {
        return fPrimaryAccessRule;
    }

    public void setPrimaryAccessRule(AccessValue access)
    {
        fPrimaryAccessRule = access;
    }

    /**
     * The rule for definitions found at project level, outside the scopes of the
     * context; when not set the primary rule applies there too.
     */
    public AccessValue getProjectAccessRule()
    {
        return fProjectAccessRule != null ? fProjectAccessRule : fPrimaryAccessRule;
    }

    public void setProjectAccessRule(AccessValue access)
    {
        fProjectAccessRule = access;
    }

    public IFilterContext getContext()
    {
        return fContext;
    }

    public RequireImportsValue getRequireImportsValue()
    {
        return fRequireImports;
    }

    public void setRequireImports(RequireImportsValue requireImports)
    {
        fRequireImports = requireImports;
    }

    public void setIncludeImplicitsAndConstructors(boolean include)
    {
        fIncludeImplicitsAndConstructors = include;
    }

    public boolean includeImplicitsAndConstructors()
    {
        return fIncludeImplicitsAndConstructors;
    }

    public void setIncludeExcludedClasses(boolean include)
    {
        fIncludeExcludedClasses = include;
    }

    /**
     * @return true if classes marked [ExcludeClass] are to be returned too
     */
    public boolean includeExcludedClasses()
    {
        return fIncludeExcludedClasses;
    }

    public void setIncludeInheritedStatics(boolean include)
    {
        fIncludeInheritedStatics = include;
    }

    public boolean includeInheritedStatics()
    {
        return fIncludeInheritedStatics;
    }

    /**
     * @param find false to leave out the namespaces opened with "use namespace"
     * in the searched scope, so only the context's namespaces count
     */
    public void setFindOpenNamespacesInScope(boolean find)
    {
        fFindOpenNamespacesInScope = find;
    }

    public boolean findOpenNamespacesInScope()
    {
        return fFindOpenNamespacesInScope;
    }

    public void setShouldSearchIncludedScopes(boolean search)
    {
        fSearchIncludedScopes = search;
    }

    public boolean shouldSearchIncludedScopes()
    {
        return fSearchIncludedScopes;
    }

    /**
     * Modifiers accumulate. Requiring and excluding the same modifier makes every definition fail
     * matchesModifierRules.
     */
    public void setRequiredModifier(ASModifier modifier)
    {
        if (fRequiredModifiers == null)
            fRequiredModifiers = new HashSet<String>();
        fRequiredModifiers.add(modifier.toString());
    }

    public void setExcludedModifier(ASModifier modifier)
    {
        if (fExcludedModifiers == null)
            fExcludedModifiers = new HashSet<String>();
        fExcludedModifiers.add(modifier.toString());
    }

    public boolean requiresModifier(ASModifier modifier)
    {
        return fRequiredModifiers != null && fRequiredModifiers.contains(modifier.toString());
    }

    public boolean excludesModifier(ASModifier modifier)
    {
        return fExcludedModifiers != null && fExcludedModifiers.contains(modifier.toString());
    }

    /**
     * @return true if the primary access rule carries a user-defined namespace
     */
    public boolean isUserDefinedNamespace()
    {
        // Looks at the primary rule only; the project rule is not consulted.
        return fPrimaryAccessRule != null && fPrimaryAccessRule.isUserDefinedNamespace();
    }

    public boolean searchInheritedScopes()
    {
        return fSearchScope == SearchScopeValue.INHERITED_MEMBERS || fSearchScope == SearchScopeValue.ALL_SCOPES;
    }

    public boolean searchContainingScope()
    {
        return fSearchScope == SearchScopeValue.CONTAINING_SCOPES || fSearchScope == SearchScopeValue.ALL_SCOPES;
    }

    /**
     * @return a compact copy of this filter without its context
     */
    public CachedDefinitionFilter cacheFilter()
    {
        return new CachedDefinitionFilter(this);
    }

    /**
     * The namespaces open for the lookup: those of the context, those open in
     * the given scope (unless switched off) and those of a user-defined
     * namespace access rule.
     */
    public Set<INamespaceDefinition> getNamespaceSet(ICompilerProject project, ASScope scope)
    {
        // A new set on each call, so callers may change it.
        Set<INamespaceDefinition> result = new HashSet<INamespaceDefinition>();
        if (fContext != null)
            result.addAll(fContext.getNamespaceSet(project));
        // Namespaces opened with "use namespace" in the scope are added only while
        // fFindOpenNamespacesInScope is on.
        if (scope != null && fFindOpenNamespacesInScope)
            result.addAll(scope.getNamespaceSet(project));
        if (fPrimaryAccessRule != null)
            result.addAll(fPrimaryAccessRule.getNamespaces());
        return result;
    }

    // ------------------------------------------------------------------
    // Matching
    // ------------------------------------------------------------------

    private static final EnumSet<ClassificationValue> CLASSES = EnumSet.of(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS,
        ClassificationValue.CLASSES, ClassificationValue.CLASSES_AND_INTERFACES, ClassificationValue.CLASSES_AND_PACKAGES,
        ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES, ClassificationValue.CLASSES_INTERFACES_AND_FUNCTIONS,
        ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, ClassificationValue.MEMBERS_AND_TYPES, ClassificationValue.META_TAG_TYPES);

    /**
     * Each set lists the classifications that accept one kind of definition. Adding a
     * ClassificationValue means adding it to every set whose kind it should accept.
     */
    private static final EnumSet<ClassificationValue> INTERFACES = EnumSet.of(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS,
        ClassificationValue.INTERFACES, ClassificationValue.CLASSES_AND_INTERFACES, ClassificationValue.INTERFACES_AND_PACKAGES,
        ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES, ClassificationValue.CLASSES_INTERFACES_AND_FUNCTIONS,
        ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, ClassificationValue.MEMBERS_AND_TYPES);

    private static final EnumSet<ClassificationValue> PACKAGES = EnumSet.of(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS,
        ClassificationValue.PACKAGES, ClassificationValue.CLASSES_AND_PACKAGES, ClassificationValue.INTERFACES_AND_PACKAGES, ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES);

    private static final EnumSet<ClassificationValue> FUNCTIONS = EnumSet.of(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS,
        ClassificationValue.FUNCTIONS, ClassificationValue.VARIABLES_AND_FUNCTIONS, ClassificationValue.CLASSES_INTERFACES_AND_FUNCTIONS,
        ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, ClassificationValue.MEMBERS_AND_TYPES);

    private static final EnumSet<ClassificationValue> VARIABLES = EnumSet.of(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS,
        ClassificationValue.VARIABLES, ClassificationValue.VARIABLES_AND_FUNCTIONS,
        ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, ClassificationValue.MEMBERS_AND_TYPES);

    /**
     * Accessors count as variables, being properties. ALL_NO_ACCESSORS and the function-only
     * values are left out.
     */
    private static final EnumSet<ClassificationValue> ACCESSORS = EnumSet.of(ClassificationValue.ALL, ClassificationValue.ACCESSORS,
        ClassificationValue.VARIABLES, ClassificationValue.VARIABLES_AND_FUNCTIONS,
        ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, ClassificationValue.MEMBERS_AND_TYPES);

    private static final EnumSet<ClassificationValue> NAMESPACES = EnumSet.of(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS,
        ClassificationValue.NAMESPACES, ClassificationValue.MEMBERS_AND_TYPES);

    /**
     * Getters and setters count as accessors (and as variables, being
     * properties), not as plain functions.
     */
    public boolean matchesClassificationRule(IDefinition definition)
    {
        if (definition == null)
            return false;
        // A null classification counts as ALL.
        ClassificationValue classification = fClassification != null ? fClassification : ClassificationValue.ALL;

        // Tested before the function check, so an accessor that is also a function definition is
        // judged only by ACCESSORS, GETTERS or SETTERS.
        if (definition instanceof IAccessorDefinition)
        {
            if (classification == ClassificationValue.GETTERS)
                return definition instanceof IGetterDefinition;
            if (classification == ClassificationValue.SETTERS)
                return definition instanceof ISetterDefinition;
            return ACCESSORS.contains(classification);
        }
        if (definition instanceof IClassDefinition)
            return CLASSES.contains(classification);
        if (definition instanceof IInterfaceDefinition)
            return INTERFACES.contains(classification);
        if (definition instanceof IPackageDefinition)
            return PACKAGES.contains(classification);
        if (definition instanceof IFunctionDefinition)
            return FUNCTIONS.contains(classification);
        if (definition instanceof INamespaceDefinition)
            return NAMESPACES.contains(classification);
        if (definition instanceof IVariableDefinition)
            return VARIABLES.contains(classification);
        // Any other kind of definition matches only ALL and ALL_NO_ACCESSORS.
        return classification == ClassificationValue.ALL || classification == ClassificationValue.ALL_NO_ACCESSORS;
    }

    public boolean matchesModifierRules(IDefinition definition)
    {
        // Every required modifier must be present and no excluded one. With neither set,
        // everything passes.
        if (fRequiredModifiers != null)
        {
            for (String modifier : fRequiredModifiers)
            {
                // Relies on getASModifier reading back the toString form stored by
                // setRequiredModifier and setExcludedModifier.
                if (!definition.hasModifier(ASModifier.getASModifier(modifier)))
                    return false;
            }
        }
        if (fExcludedModifiers != null)
        {
            for (String modifier : fExcludedModifiers)
            {
                if (definition.hasModifier(ASModifier.getASModifier(modifier)))
                    return false;
            }
        }
        return true;
    }

    /**
     * With implicits and constructors switched off, implicit definitions (this,
     * super, ...) and constructors are rejected.
     */
    public boolean matchesIncludeImplicitsAndConstructorsRule(IDefinition definition)
    {
        // With the flag on, nothing is rejected here.
        if (fIncludeImplicitsAndConstructors)
            return true;
        if (definition.isImplicit())
            return false;
        return !(definition instanceof IFunctionDefinition && ((IFunctionDefinition)definition).isConstructor());
    }

    /**
     * As {@link #matchesIncludeImplicitsAndConstructorsRule(IDefinition)}; in
     * addition a constructor is always rejected when it is looked up from a scope
     * outside its own class.
     */
    public boolean matchesIncludeImplicitsAndConstructorsRule(IDefinition definition, ASScope scope)
    {
        if (!matchesIncludeImplicitsAndConstructorsRule(definition))
            return false;
        // A constructor passes only from its own class's scope, or when it has no parent. Shape's
        // constructor seen from Circle's scope fails. Without a scope, this extra check is
        // skipped.
        if (definition instanceof IFunctionDefinition && ((IFunctionDefinition)definition).isConstructor() && scope != null)
        {
            IDefinition owner = definition.getParent();
            return owner == null || scope.getDefinition() == owner;
        }
        return true;
    }

    public boolean matchesAccessRule(IDefinition definition, ICompilerProject project)
    {
        // A null primary rule accepts every definition.
        return fPrimaryAccessRule == null || fPrimaryAccessRule.accepts(definition, project);
    }

    /**
     * Project-level definitions are checked against the project access rule.
     */
    public boolean matchesProjectAccessRule(IDefinition definition, ICompilerProject project)
    {
        AccessValue rule = getProjectAccessRule();
        return rule == null || rule.accepts(definition, project);
    }

    /**
     * Packages and, when searching containing scopes, top-level names need an
     * import to be seen unless the rule says otherwise.
     */
    public boolean shouldRequireImports(IDefinition definition)
    {
        // fRequireImports must not be null: a switch on null throws NullPointerException.
        switch (fRequireImports)
        {
            case NO:
                return false;
            case ONLY_FOR_FUNCTIONS_AND_VARIABLES:
                // Classes, interfaces, packages and namespaces need no import under this value.
                return definition instanceof IFunctionDefinition || definition instanceof IVariableDefinition;
            default:
                return true;
        }
    }
}
