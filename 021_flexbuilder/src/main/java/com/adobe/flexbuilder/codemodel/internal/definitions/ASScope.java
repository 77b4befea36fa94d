/*
 * Keeps the symbol table of one block and resolves names through it: a lazily created Hashtable
 * maps each name to the ASDefinitionSet of definitions that share it, and addDefinition and
 * removeDefinition keep that table current. Each lookup first checks the local table, then the
 * scopes this block inherits (base class, interfaces, or a with target), each searched with a
 * filter derived for that ancestor, and then the containing scope with the caller's own filter.
 * One recursion guard set is passed down through the inherited-scope searches into the base-class
 * and interface resolution calls. The containing scope is reached through IASScope's public
 * overloads, so the guard is not carried across that step. The scope also exposes its definitions
 * as IAdaptableNode children.
 */
package com.adobe.flexbuilder.codemodel.internal.definitions;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.testing.ASDefinitionAdapter;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ComponentBlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MemberedNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.WithNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * An ASScope maps String symbol names to ASDefinitionSets, so that any
 * symbol found in this particular scope maps to the definition(s) that use
 * that symbol.
 */
public class ASScope implements IASScope, IAdaptableNode {
	/**
	 * Block whose parent node decides which scopes are inherited and from which ancestor the
	 * containing scope is found; when it is null, both of those searches find nothing.
	 */
	protected BlockNode fBlock;

	// each ASDefinitionSet is owned by the ASScope and is managed by it
	// this table maps the symbol name to the ASDefinitionSet
	private Hashtable fSymbolsToDefinitionSets;

	/* cached class lookups for getAncestorOfType */
	static Class classNodeClass;
	/**
	 * Class objects loaded by name on first use in getContainingScope and reused afterwards; the
	 * check and the store are not synchronized, so concurrent first calls may each load the class
	 * and store the same value.
	 */
	static Class scopedNodeClass;		

	public ASScope(BlockNode block) {
		fBlock = block;
		// Lookup methods test this field directly rather than calling the getter, so a scope that
		// never receives a definition never allocates a table.
		fSymbolsToDefinitionSets = null; // create table lazily
	}

	/** Compacts each ASDefinitionSet held by this scope */
	public void compact() {
		// A scope that never had a table has no sets to compact.
		if (fSymbolsToDefinitionSets != null) {
			Iterator symbols = fSymbolsToDefinitionSets.keySet().iterator();
			while (symbols.hasNext()) {
				String symbol = (String) symbols.next();
				((ASDefinitionSet) fSymbolsToDefinitionSets.get(symbol))
						.compact();
			}
		}
	}

	/**
	 * Returns the live table and creates it on first call, so even read-only callers such as
	 * isEmpty allocate it; callers that mutate the result change this scope.
	 */
	public Hashtable getSymbolsToDefinitionSets() {
		if (fSymbolsToDefinitionSets == null) {
			fSymbolsToDefinitionSets = new Hashtable();
		}
		return fSymbolsToDefinitionSets;
	}

	/** Little class that combines an ASDefinitionFilter and an ASScope */
	protected static class InheritedScope {
		private ASDefinitionFilter fFilter;
		private ASScope fScope;

		public InheritedScope(ASDefinitionFilter filter, MemberedNode memberedNode) {
			fFilter = filter;
			// The scope is read from the node's contents once, at construction, not at each
			// lookup.
			fScope = memberedNode.getContents().getASScope();
		}

		public ASDefinitionFilter getFilter() {
			return fFilter;
		}

		public ASScope getScope() {
			return fScope;
		}
	}

	/**
	 * Builds the list of ancestor scopes in search order: for a class, the base class first and
	 * then each interface in the order returned; for an interface, its base interfaces; for a with
	 * block, the target's type. Any other parent, or a null block, yields an empty array.
	 */
	protected InheritedScope[] getInheritedScopes(ASDefinitionFilter filter,
			ASDefinitionCache cache, HashSet recursionGuard) {
		ASDefinitionFilter inheritFilter = null;
		ArrayList inheritedScopes = new ArrayList();

		if (fBlock != null) {
			if (fBlock.getParent() instanceof ClassNode) {
				ClassNode classDefinition = (ClassNode) fBlock.getParent();
				ClassNode baseClassDefinition = (ClassNode) classDefinition
						.getBaseClassDefinition(recursionGuard);

				if (baseClassDefinition != null) {
					inheritFilter = ASDefinitionFilter.createInheritFilter(
							filter, baseClassDefinition);
					// A null filter from createInheritFilter means nothing from that ancestor may
					// be found through the given filter, so the ancestor is skipped.
					if (inheritFilter != null) {
						inheritedScopes.add(new InheritedScope(inheritFilter,
								baseClassDefinition));
					}
				}

				IInterface interfaces[] = classDefinition
						.getInterfaceDefinitions(recursionGuard);
				for (int i = 0; i < interfaces.length; i++) {
					inheritFilter = ASDefinitionFilter.createInheritFilter(
							filter, interfaces[i]);
					if (inheritFilter != null) {
						// Each IInterface returned here is expected to be an InterfaceNode, since
						// the scope is read from its contents.
						inheritedScopes.add(new InheritedScope(inheritFilter,
								(InterfaceNode) interfaces[i]));
					}
				}
			} else if (fBlock.getParent() instanceof InterfaceNode) {
				InterfaceNode interfaceDefinition = (InterfaceNode) fBlock
						.getParent();
				IInterface interfaces[] = interfaceDefinition
						.getBaseInterfaceDefinitions(recursionGuard);
				for (int i = 0; i < interfaces.length; i++) {
					inheritFilter = ASDefinitionFilter.createInheritFilter(
							filter, interfaces[i]);
					if (inheritFilter != null) {
						inheritedScopes.add(new InheritedScope(inheritFilter,
								(InterfaceNode) interfaces[i]));
					}
				}
			} else if (fBlock.getParent() instanceof WithNode) {
				// For a with block the target expression is resolved to its definition; a variable
				// is replaced by its resolved type, so "with (v)" searches the members of v's
				// declared class or interface.
				ExpressionNode withTarget = ((WithNode) fBlock.getParent()).getTargetNode();
				IDefinition withType = withTarget.getDefinition(cache);
				if (withType instanceof IVariable) {
					withType = ((IVariable)withType).resolveVariableType(cache);
				}
				if (withType != null) {
					inheritFilter = ASDefinitionFilter.createMemberFilter(
						withTarget, ASDefinitionFilter.ClassificationValue.ALL, cache);
					// A resolved type that is neither a ClassNode nor an InterfaceNode adds no
					// scope.
					if (withType instanceof ClassNode) {
						inheritedScopes.add(new InheritedScope(inheritFilter, (ClassNode)withType));
					} else if (withType instanceof InterfaceNode) {
						inheritedScopes.add(new InheritedScope(inheritFilter, (InterfaceNode)withType));
					}
				}
			}

		}

		return (InheritedScope[]) inheritedScopes.toArray(new InheritedScope[0]);
	}

	/**
	 * Definitions sharing a name accumulate in one set: adding two definitions named "x" leaves
	 * one key "x" whose set holds both.
	 */
	public void addDefinition(IDefinition definition) {
		String symbolName = definition.getName();
		
		// don't add definitions with an empty ("") name or an internal
		// "__flexbuilder__" name
		if (!symbolName.equals("") && !symbolName.startsWith("__flexbuilder__")) {
			Hashtable symbolsToDefinitionSets = this.getSymbolsToDefinitionSets();
			
			ASDefinitionSet definitions = (ASDefinitionSet) symbolsToDefinitionSets
				.get(symbolName);
			if (definitions == null) {
				definitions = new ASDefinitionSet();
			}

			definitions.add(definition);
			
			// Needed for a newly created set; for an existing set it re-stores the same object.
			symbolsToDefinitionSets.put(symbolName, definitions);
		}
	}

	/**
	 * A definition whose name has no set is ignored; this still creates the table through the
	 * getter.
	 */
	public void removeDefinition(IDefinition definition) {
		String symbolName = definition.getName();
		ASDefinitionSet definitions = (ASDefinitionSet) this
				.getSymbolsToDefinitionSets().get(symbolName);
		if (definitions != null) {
			definitions.remove(definition);

			// Dropping an emptied set keeps isEmpty accurate and keeps findAllDefinitions from
			// visiting keys with nothing behind them.
			if (definitions.isEmpty()) {
				this.getSymbolsToDefinitionSets().remove(symbolName);
			} else {
				this.getSymbolsToDefinitionSets().put(symbolName, definitions);
			}
		}
	}

	public boolean isEmpty() {
		return this.getSymbolsToDefinitionSets().isEmpty();
	}

	/**
	 * Finds the next scope outward, or null when the block is null or no suitable ancestor exists.
	 */
	protected IASScope getContainingScope() {
		if (this.fBlock != null) {
			// for a component, we want the context where the component creation
			// code is residing. So we find the enclosing class's scope and
			// get its containing scope.
			if (fBlock instanceof ComponentBlockNode) {
				Class type;
				if ((type = classNodeClass) == null) {
					try {
						// The class is looked up by name; failure to find it surfaces as
						// NoClassDefFoundError rather than a checked exception.
						type = Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.ClassNode");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					classNodeClass = type;
				}
				ClassNode classNode = (ClassNode)fBlock.getAncestorOfType(type);
				// A component's outward context is the containing scope of its enclosing class, so
				// the component block and the class body are skipped together; if the class scope
				// is not an ASScope the method falls through and returns null.
				if ((classNode != null) && (classNode.getContents().getScope() instanceof ASScope)) {
					return ((ASScope)classNode.getContents().getScope()).getContainingScope();
				}
				
			} else {
				IScopedNode containerNode;
				Class type;
				if ((type = scopedNodeClass) == null) {
					try {
						type = Class.forName("com.adobe.flexbuilder.codemodel.tree.IScopedNode");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					scopedNodeClass = type;
				}
				// The nearest enclosing IScopedNode supplies the containing scope.
				containerNode = (IScopedNode)this.fBlock
						.getAncestorOfType(type);
	
				if (containerNode != null) {
					return containerNode.getScope();
				}
			}
		}
		return null;
	}

	public IDefinition findDefinitionByName(String name,
			ASDefinitionFilter filter, ASDefinitionCache cache) {
		// Each public lookup starts with a fresh recursion guard.
		return this.findDefinitionByName(name, filter, cache, new HashSet());
	}

	protected IDefinition findDefinitionByName(String name,
			ASDefinitionFilter filter, ASDefinitionCache cache,
			HashSet recursionGuard) {
		ASDefinitionSet ds;
		IDefinition d;

		// if this name has qualifiers, then skip to the containing scope
		boolean skipToContainingScope = false;
		// A qualified name such as "a.b" skips the local table and inherited scopes and is
		// resolved only through the containing scope, if the filter allows that search.
		if (name.indexOf(".") != -1) {
			skipToContainingScope = true;
		}

		// resolve the local symbol in this scope if it passes the filter
		if (!skipToContainingScope && this.fSymbolsToDefinitionSets != null) {
			// Of the definitions sharing this name, the set picks the one that passes the filter;
			// a null result lets the search continue outward.
			ds = (ASDefinitionSet) this.getSymbolsToDefinitionSets().get(name);
			if (ds != null) {
				d = ds.findDefinition(filter);
				if (d != null) {
					return d;
				}
			}
		}

		if (cache == null) {
			// A cache is created here so that with-target resolution and inherited lookups have
			// one to share.
			cache = new ASDefinitionCache();
		}

		// search appropriate ancestor scopes that have been inherited
		if (!skipToContainingScope && filter.searchInheritedScopes()) {
			InheritedScope[] inheritScopes = this.getInheritedScopes(filter,
					cache, recursionGuard);

			for (int i = 0; i < inheritScopes.length; i++) {
				d = null;
				
				ASScope scope = inheritScopes[i].getScope();
				ASDefinitionFilter inheritFilter = inheritScopes[i].getFilter();
				// Each ancestor is searched with its derived filter and the same guard, and the
				// first hit wins; base class before interfaces.
				d = scope.findDefinitionByName(name, inheritFilter, cache,
						recursionGuard);
				if (d != null) {
					return d;
				}
			}
		}

		// we now need to check the containingScope
		if (filter.searchContainingScope()) {

			IASScope containingScope = this.getContainingScope();

			if (containingScope != null) {
				// The containing scope gets the caller's original filter, not any inherit filter.
				d = containingScope.findDefinitionByName(name, filter, cache);
				if (d != null) {
					return d;
				}
			}
		}

		return null;
	}

	/**
	 * @param filter
	 * @param cache -- cache to use for resolving expressions
	 * @param returnDefs
	 *            -- receives the matching definitions
	 */
	public void findAllDefinitionsByName(String name,
			ASDefinitionFilter filter, ASDefinitionCache cache,
			ArrayList returnDefs) {
		this.findAllDefinitionsByName(name, filter, cache, new HashSet(),
				returnDefs);
	}

	/**
	 * Same search order as findDefinitionByName, but no step stops early: every scope the filter
	 * allows adds its matches to returnDefs.
	 */
	protected void findAllDefinitionsByName(String name,
			ASDefinitionFilter filter, ASDefinitionCache cache,
			HashSet recursionGuard, ArrayList returnDefs) {
		// if this name has qualifiers, then skip to the containing scope
		boolean skipToContainingScope = false;
		if (name.indexOf(".") != -1) {
			skipToContainingScope = true;
		}

		// find the definitions of this name in this ASScope that match
		// the filter
		if (!skipToContainingScope && this.fSymbolsToDefinitionSets != null) {
			ASDefinitionSet ds = (ASDefinitionSet) this
					.getSymbolsToDefinitionSets().get(name);
			if (ds != null) {
				ds.findAllDefinitions(filter, returnDefs);
			}
		}

		if (cache == null) {
			cache = new ASDefinitionCache();
		}

		// search appropriate ancestor scopes that have been inherited
		if (!skipToContainingScope && filter.searchInheritedScopes()) {
			InheritedScope[] inheritScopes = this.getInheritedScopes(filter,
					cache, recursionGuard);

			for (int i = 0; i < inheritScopes.length; i++) {
				ASScope scope = inheritScopes[i].getScope();
				ASDefinitionFilter inheritFilter = inheritScopes[i].getFilter();
				scope.findAllDefinitionsByName(name, inheritFilter, cache,
						recursionGuard, returnDefs);
			}
		}

		if (filter.searchContainingScope()) {

			IASScope containingScope = this.getContainingScope();

			if (containingScope != null) {
				// The containing scope appends into the same list, after this scope's and the
				// inherited scopes' results.
				containingScope.findAllDefinitionsByName(name, filter, cache,
						returnDefs);
			}
		}
	}

	/**
	 * @param filter
	 * @param cache -- cache to use for resolving expressions
	 * @param allDefs
	 *            -- receives the matching definitions
	 */
	public void findAllDefinitions(ASDefinitionFilter filter,
			ASDefinitionCache cache, ArrayList allDefs) {
		this.findAllDefinitions(filter, cache, new HashSet(), allDefs);
	}

	/**
	 * Collects every definition that passes the filter regardless of name; unlike the by-name
	 * search, there is no qualified-name case that skips local or inherited scopes.
	 */
	protected void findAllDefinitions(ASDefinitionFilter filter,
			ASDefinitionCache cache, HashSet recursionGuard, ArrayList allDefs) {
		// loop over all symbols in this ASScope
		if (this.fSymbolsToDefinitionSets != null) {

			Enumeration names = this.getSymbolsToDefinitionSets().keys();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();

				ASDefinitionSet ds = (ASDefinitionSet) this
						.getSymbolsToDefinitionSets().get(name);
				// Keys come from the table itself, so the set fetched here is present.
				ds.findAllDefinitions(filter, allDefs);
			}
		}
		
		if (cache == null) {
			cache = new ASDefinitionCache();
		}

		// search appropriate ancestor scopes that have been inherited
		if (filter.searchInheritedScopes()) {
			InheritedScope[] inheritScopes = this.getInheritedScopes(filter,
					cache, recursionGuard);

			for (int i = 0; i < inheritScopes.length; i++) {
				ASScope scope = inheritScopes[i].getScope();
				ASDefinitionFilter inheritFilter = inheritScopes[i].getFilter();
				scope.findAllDefinitions(inheritFilter, cache, recursionGuard,
						allDefs);
			}
		}

		if (filter.searchContainingScope()) {

			IASScope containingScope = this.getContainingScope();

			if (containingScope != null) {
				containingScope.findAllDefinitions(filter, cache, allDefs);
			}
		}
	}

	//
	// IAdaptableNode implementation
	//

	public String getAdaptableName() {
		return "Scope";
	}

	/**
	 * @return an array of the children of this node
	 */
	public IAdaptableNode[] getAdaptableChildren() {
		// Each definition in each set becomes one adapter child labelled with its symbol name, so
		// a name with two definitions yields two children; each definition must be a NodeBase.
		ArrayList children = new ArrayList();
		if (this.fSymbolsToDefinitionSets != null) {
			Enumeration keys = this.getSymbolsToDefinitionSets().keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				ASDefinitionSet defSet = (ASDefinitionSet) this
						.getSymbolsToDefinitionSets().get(key);
				int numSymbols = defSet.getNumSymbols();
				for (int i = 0; i < numSymbols; i++) {
					children
							.add(new ASDefinitionAdapter(key, (NodeBase) defSet
									.getSymbol(i)));
				}
			}
		}

		// Copies the collected children into a typed array; an empty scope gives a zero-length
		// array.
		IAdaptableNode[] out = new IAdaptableNode[children.size()];
		for (int i = 0; i < children.size(); i++) {
			IAdaptableNode child = (IAdaptableNode) children.get(i);
			out[i] = child;
		}
		return out;
	}

	public String[] getAdaptableAttributes() {
		// A scope exposes no attributes, so every attribute lookup below returns null.
		String[] attributes = new String[0];
		return attributes;
	}

	public String getAdaptableAttribute(String attribute) {
		return null;
	}
}
