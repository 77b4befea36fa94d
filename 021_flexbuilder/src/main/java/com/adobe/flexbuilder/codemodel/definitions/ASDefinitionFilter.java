package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flexbuilder.codemodel.common.ASModifier;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Describes which definitions a lookup in the code model should return: what kind of
 * definitions (classification), where to look (search scope), which visibility is acceptable
 * (access), which modifiers are required or excluded, and whether imports are needed to see a
 * definition. The context node is where the lookup happens; its file gives the imports.
 */
public class ASDefinitionFilter
{
	/**
	 * The kinds of definitions a filter accepts.
	 */
	public static enum ClassificationValue
	{
		ALL,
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
		FUNCTIONS,
		VARIABLES,
		VARIABLES_AND_FUNCTIONS,
		TYPES_FUNCTIONS_AND_VARIABLES,
		MEMBERS_AND_TYPES,
		NAMESPACES,
		META_TAG_TYPES
	}

	/**
	 * Where a lookup looks: only the members of the given scope, those members and the inherited
	 * ones, the scope and the scopes containing it, or all of these.
	 */
	public static enum SearchScopeValue
	{
		IMMEDIATE_MEMBERS,
		INHERITED_MEMBERS,
		CONTAINING_SCOPES,
		ALL_SCOPES
	}

	/**
	 * Whether a definition outside the current file must be imported to be seen: always, never,
	 * or only for package-level functions and variables.
	 */
	public static enum RequireImportsValue
	{
		YES,
		NO,
		ONLY_FOR_FUNCTIONS_AND_VARIABLES
	}

	/**
	 * Which visibility a definition needs to pass the filter. PUBLIC accepts public definitions,
	 * INTERNAL also internal ones, INCLUDED everything a subclass sees (public, internal and
	 * protected), PRIVATE and ALL everything. A rule made from a user-defined namespace accepts
	 * the definitions in that namespace.
	 */
	public static class AccessValue
	{
		public static final AccessValue PUBLIC = new AccessValue(1, "public", null); //$NON-NLS-1$
		public static final AccessValue INTERNAL = new AccessValue(2, "internal", null); //$NON-NLS-1$
		public static final AccessValue INCLUDED = new AccessValue(3, "included", null); //$NON-NLS-1$
		public static final AccessValue PRIVATE = new AccessValue(4, "private", null); //$NON-NLS-1$
		public static final AccessValue ALL = new AccessValue(5, "all", null); //$NON-NLS-1$

		private final int fLevel;
		private final String fName;
		private final HashSet<String> fNamespaces;

		private AccessValue(int level, String name, HashSet<String> namespaces)
		{
			fLevel = level;
			fName = name;
			fNamespaces = namespaces;
		}

		/**
		 * @return the rule for the given namespace: PUBLIC, INTERNAL or PRIVATE for the language
		 * namespaces, otherwise a rule for the user-defined namespace. A null namespace gives ALL.
		 */
		public static AccessValue createAccessRule(INamespace namespace)
		{
			if (namespace == null)
			{
				return ALL;
			}
			String name = namespace.getName();
			if ("public".equals(name)) //$NON-NLS-1$
			{
				return PUBLIC;
			}
			if ("internal".equals(name)) //$NON-NLS-1$
			{
				return INTERNAL;
			}
			if ("private".equals(name) || "protected".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				return PRIVATE;
			}
			HashSet<String> namespaces = new HashSet<String>();
			namespaces.add(name);
			return new AccessValue(0, "namespace", namespaces); //$NON-NLS-1$
		}

		/**
		 * @return a rule accepting whatever either rule accepts
		 */
		public static AccessValue unionAccessRules(AccessValue first, AccessValue second)
		{
			if (first == null)
			{
				return second;
			}
			if (second == null)
			{
				return first;
			}
			int level = Math.max(first.fLevel, second.fLevel);
			if (first.fNamespaces == null && second.fNamespaces == null)
			{
				return level == first.fLevel ? first : second;
			}
			HashSet<String> namespaces = new HashSet<String>();
			if (first.fNamespaces != null)
			{
				namespaces.addAll(first.fNamespaces);
			}
			if (second.fNamespaces != null)
			{
				namespaces.addAll(second.fNamespaces);
			}
			return new AccessValue(level, "namespace", namespaces); //$NON-NLS-1$
		}

		public boolean isUserDefinedNamespace()
		{
			return fNamespaces != null && !fNamespaces.isEmpty();
		}

		boolean accepts(IDefinition definition)
		{
			if (fLevel >= PRIVATE.fLevel)
			{
				return true;
			}
			if (fNamespaces != null)
			{
				for (Iterator<String> it = fNamespaces.iterator(); it.hasNext();)
				{
					if (definition.hasModifier(it.next()))
					{
						return true;
					}
				}
			}
			String access = getAccess(definition);
			if (fLevel >= INCLUDED.fLevel)
			{
				return !"private".equals(access); //$NON-NLS-1$
			}
			if (fLevel >= INTERNAL.fLevel)
			{
				return "public".equals(access) || "internal".equals(access); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (fLevel >= PUBLIC.fLevel)
			{
				return "public".equals(access); //$NON-NLS-1$
			}
			return false;
		}

		public String toString()
		{
			return fName;
		}
	}

	/**
	 * A definition with no access modifier is internal.
	 */
	static String getAccess(IDefinition definition)
	{
		if (definition.hasModifier("public")) //$NON-NLS-1$
		{
			return "public"; //$NON-NLS-1$
		}
		if (definition.hasModifier("private")) //$NON-NLS-1$
		{
			return "private"; //$NON-NLS-1$
		}
		if (definition.hasModifier("protected")) //$NON-NLS-1$
		{
			return "protected"; //$NON-NLS-1$
		}
		return "internal"; //$NON-NLS-1$
	}

	private ClassificationValue fClassification;
	private SearchScopeValue fSearchScope;
	private AccessValue fPrimaryAccessRule;
	private AccessValue fProjectAccessRule;
	private IASNode fContext;
	private RequireImportsValue fRequireImports = RequireImportsValue.YES;
	private boolean fIncludeImplicitsAndConstructors = true;
	private boolean fIncludeExcludedClasses = false;
	private boolean fIncludeInheritedStatics = false;
	private boolean fSearchIncludedScopes = true;
	private HashSet<String> fRequiredModifiers;
	private HashSet<String> fExcludedModifiers;

	public ASDefinitionFilter(ClassificationValue classification, SearchScopeValue searchScope, AccessValue access, IASNode context)
	{
		fClassification = classification;
		fSearchScope = searchScope;
		fPrimaryAccessRule = access;
		fContext = context;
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
		fContext = other.fContext;
		fRequireImports = other.fRequireImports;
		fIncludeImplicitsAndConstructors = other.fIncludeImplicitsAndConstructors;
		fIncludeExcludedClasses = other.fIncludeExcludedClasses;
		fIncludeInheritedStatics = other.fIncludeInheritedStatics;
		fSearchIncludedScopes = other.fSearchIncludedScopes;
		if (other.fRequiredModifiers != null)
		{
			fRequiredModifiers = new HashSet<String>(other.fRequiredModifiers);
		}
		if (other.fExcludedModifiers != null)
		{
			fExcludedModifiers = new HashSet<String>(other.fExcludedModifiers);
		}
	}

	//--------------------------------------------------------------------
	//
	// Factories
	//
	//--------------------------------------------------------------------

	private static ASDefinitionFilter create(ClassificationValue classification, IASNode context)
	{
		return new ASDefinitionFilter(classification, SearchScopeValue.ALL_SCOPES, AccessValue.ALL, context);
	}

	public static ASDefinitionFilter createAllSymbolsFilter(IASNode context)
	{
		return create(ClassificationValue.ALL, context);
	}

	public static ASDefinitionFilter createAllObjectsFilter(IASNode context)
	{
		return create(ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, context);
	}

	public static ASDefinitionFilter createAllFunctionsFilter(IASNode context)
	{
		return create(ClassificationValue.FUNCTIONS, context);
	}

	public static ASDefinitionFilter createAllClassesFilter(IASNode context)
	{
		return create(ClassificationValue.CLASSES, context);
	}

	public static ASDefinitionFilter createAllInterfacesFilter(IASNode context)
	{
		return create(ClassificationValue.INTERFACES, context);
	}

	public static ASDefinitionFilter createAllClassesAndInterfacesFilter(IASNode context)
	{
		return create(ClassificationValue.CLASSES_AND_INTERFACES, context);
	}

	public static ASDefinitionFilter createAllClassesInterfacesAndPackagesFilter(IASNode context)
	{
		return create(ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES, context);
	}

	public static ASDefinitionFilter createAllNamespacesFilter(IASNode context)
	{
		return create(ClassificationValue.NAMESPACES, context);
	}

	/**
	 * A filter for the members a type or package declares itself.
	 * 
	 * @param includePrivate true to accept every member, false for public ones only
	 */
	public static ASDefinitionFilter createImmediateMemberFilter(IASNode context, ClassificationValue classification, boolean includePrivate)
	{
		return new ASDefinitionFilter(classification, SearchScopeValue.IMMEDIATE_MEMBERS,
				includePrivate ? AccessValue.ALL : AccessValue.PUBLIC, context);
	}

	/**
	 * A filter for the members of a type including the inherited ones.
	 * 
	 * @param includePrivate true to accept every member, false for public ones only
	 */
	public static ASDefinitionFilter createInheritedMemberFilter(IASNode context, ClassificationValue classification, boolean includePrivate)
	{
		return new ASDefinitionFilter(classification, SearchScopeValue.INHERITED_MEMBERS,
				includePrivate ? AccessValue.ALL : AccessValue.PUBLIC, context);
	}

	/**
	 * A filter for the members reached through a member access like "a.b", where node is "a".
	 * Through a class or interface name only static members are seen, through a value only
	 * instance members, and a package gives its own public members. Inside the type itself
	 * private members are seen, in a subclass protected ones too.
	 */
	public static ASDefinitionFilter createMemberFilter(IASNode node, ClassificationValue classification, ASDefinitionCache cache)
	{
		IDefinition object = null;
		if (node instanceof IExpressionNode)
		{
			object = ((IExpressionNode)node).getDefinition();
		}
		return createMemberFilter(node, object, classification, cache, node);
	}

	/**
	 * Same as {@link #createMemberFilter(IASNode, ClassificationValue, ASDefinitionCache)}, for
	 * a left side "a" already resolved to object; access is worked out from where context is.
	 */
	public static ASDefinitionFilter createMemberFilter(IASNode node, IDefinition object, ClassificationValue classification, ASDefinitionCache cache, IASNode context)
	{
		if (object instanceof IPackage)
		{
			ASDefinitionFilter filter = new ASDefinitionFilter(classification, SearchScopeValue.IMMEDIATE_MEMBERS, AccessValue.PUBLIC, context);
			filter.setRequireImports(RequireImportsValue.NO);
			return filter;
		}

		IType ownerType = null;
		if (object instanceof IType)
		{
			ownerType = (IType)object;
		}
		else if (object instanceof IVariable && cache != null)
		{
			ownerType = ((IVariable)object).resolveVariableType(cache);
		}
		else if (object instanceof IFunction && cache != null)
		{
			ownerType = ((IFunction)object).resolveReturnType(cache);
		}

		AccessValue access = AccessValue.PUBLIC;
		if (ownerType != null && context != null)
		{
			IClass enclosing = (IClass)context.getAncestorOfType(IClass.class);
			if (enclosing != null)
			{
				if (enclosing.getQualifiedName().equals(ownerType.getQualifiedName()))
				{
					access = AccessValue.PRIVATE;
				}
				else if (enclosing.isInstanceOf(ownerType.getQualifiedName()))
				{
					access = AccessValue.INCLUDED;
				}
				else if (enclosing.getPackageName().equals(ownerType.getPackageName()))
				{
					access = AccessValue.INTERNAL;
				}
			}
		}

		ASDefinitionFilter filter = new ASDefinitionFilter(classification, SearchScopeValue.INHERITED_MEMBERS, access, context);
		filter.setRequireImports(RequireImportsValue.NO);
		if (object instanceof IType)
		{
			filter.setRequiredModifier(ASModifier.STATIC);
		}
		else
		{
			filter.setExcludedModifier(ASModifier.STATIC);
		}
		return filter;
	}

	/**
	 * The filter used to search the scope of a base class or interface of the searched type:
	 * the same rules, except that the private members of the ancestor are not inherited, and
	 * the statics of the ancestor only when inherited statics are asked for.
	 */
	public static ASDefinitionFilter createInheritFilter(ASDefinitionFilter filter, IASNode ancestor)
	{
		ASDefinitionFilter inheritFilter = new ASDefinitionFilter(filter);
		inheritFilter.fContext = ancestor;
		inheritFilter.fSearchScope = SearchScopeValue.INHERITED_MEMBERS;
		if (inheritFilter.fPrimaryAccessRule == AccessValue.PRIVATE || inheritFilter.fPrimaryAccessRule == AccessValue.ALL)
		{
			inheritFilter.fPrimaryAccessRule = AccessValue.INCLUDED;
		}
		if (filter.requiresModifier(ASModifier.STATIC.toString()) && !filter.fIncludeInheritedStatics)
		{
			return null;
		}
		return inheritFilter;
	}

	//--------------------------------------------------------------------
	//
	// Rules
	//
	//--------------------------------------------------------------------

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
	 * Same as {@link #setPrimaryAccessRule(AccessValue)}.
	 */
	public void setAccessRule(AccessValue access)
	{
		fPrimaryAccessRule = access;
	}

	/**
	 * The rule for definitions found at project level, outside the context's file; when not set
	 * the primary rule applies there too.
	 */
	public AccessValue getProjectAccessRule()
	{
		return fProjectAccessRule != null ? fProjectAccessRule : fPrimaryAccessRule;
	}

	public void setProjectAccessRule(AccessValue access)
	{
		fProjectAccessRule = access;
	}

	public IASNode getContext()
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

	public void setIncludeInheritedStatics(boolean include)
	{
		fIncludeInheritedStatics = include;
	}

	public void setShouldSearchIncludedScopes(boolean search)
	{
		fSearchIncludedScopes = search;
	}

	public boolean shouldSearchIncludedScopes()
	{
		return fSearchIncludedScopes;
	}

	public void setRequiredModifier(String modifier)
	{
		if (fRequiredModifiers == null)
		{
			fRequiredModifiers = new HashSet<String>();
		}
		fRequiredModifiers.add(modifier);
	}

	public void setRequiredModifier(ASModifier modifier)
	{
		setRequiredModifier(modifier.toString());
	}

	public void setExcludedModifier(String modifier)
	{
		if (fExcludedModifiers == null)
		{
			fExcludedModifiers = new HashSet<String>();
		}
		fExcludedModifiers.add(modifier);
	}

	public void setExcludedModifier(ASModifier modifier)
	{
		setExcludedModifier(modifier.toString());
	}

	public boolean requiresModifier(String modifier)
	{
		return fRequiredModifiers != null && fRequiredModifiers.contains(modifier);
	}

	public boolean excludesModifier(String modifier)
	{
		return fExcludedModifiers != null && fExcludedModifiers.contains(modifier);
	}

	public boolean isUserDefinedNamespace()
	{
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
	 * @param definitionType one of the definition interfaces (IClass, IInterface, IFunction,
	 * IVariable, ...)
	 * @return true if definitions of that kind have to be imported to be seen
	 */
	public boolean shouldRequireImports(Class definitionType)
	{
		switch (fRequireImports)
		{
			case NO:
				return false;
			case ONLY_FOR_FUNCTIONS_AND_VARIABLES:
				return IFunction.class.isAssignableFrom(definitionType) || IVariable.class.isAssignableFrom(definitionType);
			default:
				return true;
		}
	}

	private boolean classificationIs(ClassificationValue... values)
	{
		ClassificationValue classification = fClassification != null ? fClassification : ClassificationValue.ALL;
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == classification)
			{
				return true;
			}
		}
		return false;
	}

	public boolean shouldSearchForClasses()
	{
		return classificationIs(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS, ClassificationValue.CLASSES,
				ClassificationValue.CLASSES_AND_INTERFACES, ClassificationValue.CLASSES_AND_PACKAGES,
				ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES, ClassificationValue.CLASSES_INTERFACES_AND_FUNCTIONS,
				ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, ClassificationValue.MEMBERS_AND_TYPES,
				ClassificationValue.META_TAG_TYPES);
	}

	public boolean shouldSearchForInterfaces()
	{
		return classificationIs(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS, ClassificationValue.INTERFACES,
				ClassificationValue.CLASSES_AND_INTERFACES, ClassificationValue.INTERFACES_AND_PACKAGES,
				ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES, ClassificationValue.CLASSES_INTERFACES_AND_FUNCTIONS,
				ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, ClassificationValue.MEMBERS_AND_TYPES);
	}

	public boolean shouldSearchForPackages()
	{
		return classificationIs(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS, ClassificationValue.CLASSES_AND_PACKAGES,
				ClassificationValue.INTERFACES_AND_PACKAGES, ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES);
	}

	public boolean shouldSearchForFunctions()
	{
		return classificationIs(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS, ClassificationValue.FUNCTIONS,
				ClassificationValue.ACCESSORS, ClassificationValue.GETTERS, ClassificationValue.SETTERS,
				ClassificationValue.VARIABLES_AND_FUNCTIONS, ClassificationValue.CLASSES_INTERFACES_AND_FUNCTIONS,
				ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, ClassificationValue.MEMBERS_AND_TYPES);
	}

	public boolean shouldSearchForVariables()
	{
		return classificationIs(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS, ClassificationValue.VARIABLES,
				ClassificationValue.VARIABLES_AND_FUNCTIONS, ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES,
				ClassificationValue.MEMBERS_AND_TYPES);
	}

	public boolean shouldSearchForNamespaces()
	{
		return classificationIs(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS, ClassificationValue.NAMESPACES,
				ClassificationValue.MEMBERS_AND_TYPES);
	}

	//--------------------------------------------------------------------
	//
	// Matching
	//
	//--------------------------------------------------------------------

	/**
	 * Getters and setters are accessors: they count as variables (properties), not as plain
	 * functions.
	 */
	public boolean matchesClassificationRule(IDefinition definition)
	{
		if (definition == null)
		{
			return false;
		}
		if (definition instanceof IFunction && (((IFunction)definition).isGetter() || ((IFunction)definition).isSetter()))
		{
			IFunction accessor = (IFunction)definition;
			if (classificationIs(ClassificationValue.GETTERS))
			{
				return accessor.isGetter();
			}
			if (classificationIs(ClassificationValue.SETTERS))
			{
				return accessor.isSetter();
			}
			return classificationIs(ClassificationValue.ALL, ClassificationValue.ACCESSORS, ClassificationValue.VARIABLES,
					ClassificationValue.VARIABLES_AND_FUNCTIONS, ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES,
					ClassificationValue.MEMBERS_AND_TYPES);
		}
		if (definition instanceof IClass)
		{
			return shouldSearchForClasses();
		}
		if (definition instanceof IInterface)
		{
			return shouldSearchForInterfaces();
		}
		if (definition instanceof IPackage)
		{
			return shouldSearchForPackages();
		}
		if (definition instanceof INamespace)
		{
			return shouldSearchForNamespaces();
		}
		if (definition instanceof IFunction)
		{
			return classificationIs(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS, ClassificationValue.FUNCTIONS,
					ClassificationValue.VARIABLES_AND_FUNCTIONS, ClassificationValue.CLASSES_INTERFACES_AND_FUNCTIONS,
					ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES, ClassificationValue.MEMBERS_AND_TYPES);
		}
		if (definition instanceof IVariable)
		{
			return shouldSearchForVariables();
		}
		return classificationIs(ClassificationValue.ALL, ClassificationValue.ALL_NO_ACCESSORS);
	}

	public boolean matchesModifierRules(IDefinition definition)
	{
		if (fRequiredModifiers != null)
		{
			for (Iterator<String> it = fRequiredModifiers.iterator(); it.hasNext();)
			{
				if (!definition.hasModifier(it.next()))
				{
					return false;
				}
			}
		}
		if (fExcludedModifiers != null)
		{
			for (Iterator<String> it = fExcludedModifiers.iterator(); it.hasNext();)
			{
				if (definition.hasModifier(it.next()))
				{
					return false;
				}
			}
		}
		return true;
	}

	public boolean matchesAccessRule(IDefinition definition)
	{
		return fPrimaryAccessRule == null || fPrimaryAccessRule.accepts(definition);
	}

	/**
	 * Project-level definitions are checked against the project access rule.
	 */
	public boolean matchesProjectAccessRule(IDefinition definition)
	{
		AccessValue rule = getProjectAccessRule();
		return rule == null || rule.accepts(definition);
	}

	/**
	 * With implicits and constructors switched off, implicit definitions and constructors are
	 * rejected.
	 */
	public boolean matchesIncludeImplicitsAndConstructorsRule(IDefinition definition)
	{
		if (fIncludeImplicitsAndConstructors)
		{
			return true;
		}
		if (definition.isImplicit())
		{
			return false;
		}
		return !(definition instanceof IFunction && ((IFunction)definition).isConstructor());
	}

	/**
	 * @param include true to also accept classes marked [ExcludeClass], which are hidden from
	 * the user by default
	 */
	public void setIncludeExcludedClasses(boolean include)
	{
		fIncludeExcludedClasses = include;
	}

	public boolean getIncludeExcludedClasses()
	{
		return fIncludeExcludedClasses;
	}

	/**
	 * Classes marked [ExcludeClass] are rejected unless they are asked for.
	 */
	public boolean matchesExcludedClassRule(IDefinition definition)
	{
		if (fIncludeExcludedClasses || !(definition instanceof IClass))
		{
			return true;
		}
		IMetaAttribute[] excluded = ((IClass)definition).getAllMetaAttributesByName("ExcludeClass"); //$NON-NLS-1$
		return excluded == null || excluded.length == 0;
	}
}
