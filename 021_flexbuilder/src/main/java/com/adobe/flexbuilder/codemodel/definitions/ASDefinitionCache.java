package com.adobe.flexbuilder.codemodel.definitions;

import org.apache.flex.compiler.internal.definitions.AppliedVectorDefinition;
import org.apache.flex.compiler.internal.scopes.ASFileScope;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.internal.scopes.ScopeView;
import org.apache.flex.compiler.internal.scopes.TypeScope;
import org.apache.flex.compiler.internal.workspaces.Workspace;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.requests.IFileScopeRequestResult;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.internal.as.indices.PackageNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
 * This class is used to cache relationships (currently mostly resolved definitions)
 * and may be passed in as a parameter to functions like getDefinitions().
 * <p>
 * The cache serves both trees: the code model's own nodes (ExpressionNode keys, code model
 * definitions) and the compiler's nodes (IExpressionNode keys, compiler definitions, for one
 * compiler project).
 */
public class ASDefinitionCache
{
	public ASDefinitionCache()
	{
		// Only non-empty arrays are stored, so a present key always maps to at least one
		// definition.
		fNodesToDefinitionsMap = new Hashtable(); // key: ExpressionNode, value: IDefinition[]
		
		fLastContext = null;
		fImportsForLastContext = new ArrayList();
	}
	
	/**
	 * For a specified node store the definition.
	 * @param node - An expression node.
	 * @param definition - A single definition.
	 */
	public void setDefinition(IExpressionNode node, IDefinition definition)
	{
		// A null definition is ignored rather than stored, so it never clears an earlier entry for
		// the node.
		if(definition != null)
		{
			IDefinition[] definitions = new IDefinition[1];
			definitions[0] = definition;
			setDefinitions(node, definitions);
		}
	}
	
	/**
	 * For a specified node store the set of definitions.
	 * @param node - An expression node.
	 * @param definitions - A set of definitions.
	 */
	public void setDefinitions(IExpressionNode node, IDefinition[] definitions)
	{
		// Null or empty arrays are skipped, which leaves any earlier entry for the node in place.
		if(definitions != null && definitions.length > 0)
		{
			fNodesToDefinitionsMap.put(node, definitions);
		}
	}
	
	/**
	 * Given a specified node return that node's definition.
	 * @param node - An expression node.
	 * @return Definition if any.
	 */
	public IDefinition getDefinition(IExpressionNode node)
	{
		IDefinition[] definitions = getDefinitions(node);
		if(definitions != null && definitions.length > 0)
		{
			return definitions[0];
		}
		// No definition was found.
		return null;
	}
	
	/**
	 * Returns a set of definitions for a specified node.
	 * @param node - An expression node.
	 * @return A set of definitions.
	 */
	public IDefinition[] getDefinitions(IExpressionNode node)
	{
		// Check if the node is in the hash table.
		if(fNodesToDefinitionsMap.containsKey(node))
		{
			return (IDefinition[]) fNodesToDefinitionsMap.get(node);
		}
		// A node with no entry yields an empty array rather than null, so callers can test length
		// without a null check.
		return new IDefinition[0];
	}
	
	/**
	 * Test if the specified node has a definition.
	 * @param node - The node that will be tested.
	 * @return True if definition exists.
	 */
	public boolean hasDefinition (IExpressionNode node)
	{
		if (fNodesToDefinitionsMap.containsKey(node)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get import statements for a specified context.
	 * @param context - A context.
	 * @return A list of import statements.
	 */
	public ArrayList getImports(IASNode context)
	{
		// Only the most recent context is cached, and contexts are compared by identity; switching
		// between two contexts recomputes the imports every time.
		if(context != fLastContext || fImportsForLastContext == null)
		{
			fLastContext = context;
			fImportsForLastContext = new ArrayList();

			// Collect all imports visible from the context.
			if(fLastContext != null)
	            fLastContext.getAllImports(fImportsForLastContext);
		}
		// The cached list itself is returned, so a caller that changes it also changes what later
		// calls for the same context receive.
		return fImportsForLastContext;
	}
	
	// Data
	protected Hashtable fNodesToDefinitionsMap = new Hashtable(); // key: ExpressionNode, value: IDefinition[]
	
	protected IASNode fLastContext;
	protected ArrayList fImportsForLastContext;

	//--------------------------------------------------------------------
	//
	// Compiler tree
	//
	//--------------------------------------------------------------------

    /**
     * Shared zero-length result, so getDefinitions never returns null and callers can iterate
     * without a check.
     */
    private static final org.apache.flex.compiler.definitions.IDefinition[] EMPTY_COMPILER_DEFINITION = new org.apache.flex.compiler.definitions.IDefinition[0];
    /**
     * Created lazily on the first non-empty put; null means nothing has been cached yet.
     */
    protected Hashtable<org.apache.flex.compiler.tree.as.IExpressionNode, org.apache.flex.compiler.definitions.IDefinition[]> fCompilerNodesToDefinitionsMap;

    // cache last set of imports we looked up
    protected org.apache.flex.compiler.tree.as.IASNode fCompilerLastContext = null;
    /**
     * Valid only while fCompilerLastContext is unchanged; getImports rebuilds it whenever a different
     * context node is passed.
     */
    protected Collection<String> fCompilerImportsForLastContext;

    private ICompilerProject project;

    public ASDefinitionCache(ICompilerProject project)
    {
        this.project = project;
    }
    
    public ASDefinitionCache(IProject project)
    {
        this.project = project.getCompilerProject();
        assert this.project != null;
    }

    /**
     * Returns the project of the first live unit whose file scopes include this exact scope
     * instance, or null. Units already collected through their weak references are skipped, and an
     * interrupted scope request skips that unit too. containingPath is not read here.
     */
    private ICompilerProject findPropertForContainingPathAndScope(String containingPath, org.apache.flex.compiler.scopes.IASScope scope, Iterable<WeakReference<ICompilationUnit>> units)
    {
        for (WeakReference<ICompilationUnit> unitRef: units)
        {
            ICompilationUnit unit = unitRef.get();
            if (unit != null)
            {
                try
                {
                    org.apache.flex.compiler.scopes.IASScope[] scopes = unit.getFileScopeRequest().get().getScopes();
                    for (org.apache.flex.compiler.scopes.IASScope cuScope: scopes)
                    {
                        // Identity comparison: only the very scope object produced by the unit
                        // counts as a match.
                        if (scope == cuScope)
                        {
                            return unit.getProject();
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    //  we can ignore this one.
                }
            }
        }
        return null;
    }

    /**
     * Walks outward to the enclosing file scope and asks the workspace which compilation unit owns
     * it. Returns null when there is no file scope or no unit claims it.
     */
    private ICompilerProject findProjectForScope(org.apache.flex.compiler.scopes.IASScope scope)
    {
        while (scope != null && !(scope instanceof ASFileScope))
        {
            // Applied vector types carry their own project, so they end the walk early.
            if (scope instanceof TypeScope || scope instanceof ScopeView)
            {
                ASScope typeScope = (ASScope)scope;
                org.apache.flex.compiler.definitions.ITypeDefinition typeDefinition = (org.apache.flex.compiler.definitions.ITypeDefinition)typeScope.getDefinition();
                if (typeDefinition instanceof AppliedVectorDefinition)
                    return ((AppliedVectorDefinition)typeDefinition).getProject();
            }
            scope = scope.getContainingScope();
        }
        if (scope == null)
        {
            return null;
        }
        ASFileScope fileScope = (ASFileScope)scope;
        Workspace workspace = (Workspace)fileScope.getWorkspace();
        String containingPath = fileScope.getContainingPath();
        // Invisible units are checked before the regular ones, so when both contain the scope, the
        // invisible unit's project wins.
        ICompilerProject result = findPropertForContainingPathAndScope(containingPath, scope,
                workspace.getInvisibleCompilationUnits(containingPath));
        if (result != null)
        {
            return result;
        }
        result = findPropertForContainingPathAndScope(containingPath, scope, workspace.getCompilationUnits(containingPath));
        return result;
    }

    /**
     * Vector and package definitions know their project directly; anything else is resolved
     * through its containing scope.
     */
    private ICompilerProject findProjectForDefinition(org.apache.flex.compiler.definitions.IDefinition def)
    {
        if (def instanceof AppliedVectorDefinition)
            return ((AppliedVectorDefinition)def).getProject();
        if (def instanceof PackageNameIndex.PackageDefinition)
            return ((PackageNameIndex.PackageDefinition)def).getProject();
        return findProjectForScope(def.getContainingScope());
    }

    private ICompilerProject findProjectForNode(org.apache.flex.compiler.tree.as.IASNode node)
    {
        // Accepts the file node itself or any node beneath one; a node outside a file yields null.
        org.apache.flex.compiler.tree.as.IFileNode fileNode = ((node instanceof org.apache.flex.compiler.tree.as.IFileNode) ? (org.apache.flex.compiler.tree.as.IFileNode)node : (org.apache.flex.compiler.tree.as.IFileNode)node.getAncestorOfType(org.apache.flex.compiler.tree.as.IFileNode.class));
        if (fileNode == null)
        {
            return null;
        }
        return findProjectForScope(fileNode.getScope());
    }

    /**
     * Falls back to the default project when none is found, so the cache can still be used, though
     * lookups may then run against the wrong project.
     */
    @Deprecated
    public ASDefinitionCache(org.apache.flex.compiler.tree.as.IASNode node)
    {
        ICompilerProject compilerProject = findProjectForNode(node);
        assert compilerProject != null : "We should always be able to find a project for a node!  Bad things will happen if we don't find the right project";
        if (compilerProject != null)
        {
            project = compilerProject;
        }
        else
        {
            project = CodeModelSupport.getDefaultProject();
        }
    }
    
    @Deprecated
    public ASDefinitionCache(org.apache.flex.compiler.definitions.IDefinition definition)
    {
        ICompilerProject compilerProject = findProjectForDefinition(definition);
        // No project is acceptable as long as the definition is implicitly defined.
        assert compilerProject != null || definition.isImplicit() : "We should always be able to find a project for a definition!  Bad things will happen if we don't find the right project";
        if (compilerProject != null)
        {
            project = compilerProject;
        }
        else
        {
            project = CodeModelSupport.getDefaultProject();
        }
    }

    @Deprecated
    public ASDefinitionCache(org.apache.flex.compiler.scopes.IASScope scope)
    {
        ICompilerProject compilerProject = findProjectForScope(scope);
        assert compilerProject != null : "We should always be able to find a project for a scope!  Bad things will happen if we don't find the right project";
        if (compilerProject != null)
        {
            project = compilerProject;
        }
        else
        {
            project = CodeModelSupport.getDefaultProject();
        }
    }

    /**
     * A null definition is ignored and leaves any existing entry in place, rather than clearing
     * it.
     */
    public void setDefinition(org.apache.flex.compiler.tree.as.IExpressionNode expression, org.apache.flex.compiler.definitions.IDefinition definition)
    {
        if (definition != null)
        {
            org.apache.flex.compiler.definitions.IDefinition[] definitions = new org.apache.flex.compiler.definitions.IDefinition[] {definition};
            setDefinitions(expression, definitions);
        }
    }
    
    /**
     * Null or empty arrays are not stored, so hasDefinition stays false for them. The array is
     * stored as given, so later changes to it by the caller show through.
     */
    public void setDefinitions(org.apache.flex.compiler.tree.as.IExpressionNode expression, org.apache.flex.compiler.definitions.IDefinition[] definitions)
    {
        if ((definitions != null) && (definitions.length > 0))
        {
            if (fCompilerNodesToDefinitionsMap == null)
            {
                fCompilerNodesToDefinitionsMap = new Hashtable<org.apache.flex.compiler.tree.as.IExpressionNode, org.apache.flex.compiler.definitions.IDefinition[]>();
            }
            fCompilerNodesToDefinitionsMap.put(expression, definitions);
        }
    }

    /**
     * Returns the first cached definition, or null when nothing is cached.
     */
    public org.apache.flex.compiler.definitions.IDefinition getDefinition(org.apache.flex.compiler.tree.as.IExpressionNode expression)
    {
        org.apache.flex.compiler.definitions.IDefinition definition = null;
        org.apache.flex.compiler.definitions.IDefinition[] definitions = getDefinitions(expression);
        if ((definitions != null) && (definitions.length > 0))
        {
            definition = definitions[0];
        }
        return definition;
    }

    public org.apache.flex.compiler.definitions.IDefinition[] getDefinitions(org.apache.flex.compiler.tree.as.IExpressionNode expression)
    {

        if (fCompilerNodesToDefinitionsMap != null && expression != null)
        {
            org.apache.flex.compiler.definitions.IDefinition[] definitions = fCompilerNodesToDefinitionsMap.get(expression);

            // An empty array is treated the same as a missing entry.
            if ((definitions != null) && (definitions.length > 0))
            {
                return definitions;
            }
        }

        return EMPTY_COMPILER_DEFINITION;
    }

    public boolean hasDefinition(org.apache.flex.compiler.tree.as.IExpressionNode expression)
    {
        if (expression != null && fCompilerNodesToDefinitionsMap != null
                && fCompilerNodesToDefinitionsMap.containsKey(expression))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Only the last context is cached. Calling with two contexts in turn rebuilds the list every
     * time, and a null context gives an empty list. The returned list is the cached instance
     * itself, so changing it affects later calls for the same context.
     */
    public Collection<String> getImports(org.apache.flex.compiler.tree.as.IASNode context)
    {
        if (context != fCompilerLastContext || fCompilerImportsForLastContext == null)
        {
            fCompilerLastContext = context;

            fCompilerImportsForLastContext = new ArrayList<String>(20);

            org.apache.flex.compiler.tree.as.IScopedNode scNode = null;
            if (fCompilerLastContext != null && (scNode = fCompilerLastContext.getContainingScope()) != null)
            {
                scNode.getAllImports(fCompilerImportsForLastContext);
            }
        }

        return fCompilerImportsForLastContext;
    }

    public void removeDefinitions(org.apache.flex.compiler.tree.as.IExpressionNode node)
    {
        if (fCompilerNodesToDefinitionsMap != null)
            fCompilerNodesToDefinitionsMap.remove(node);
    }

	/**
	 * Never null after construction by the node, definition or scope constructors, because they
	 * fall back to the default project; a cache made without context (the no-argument
	 * constructor) falls back to the default project the same way when first asked.
	 */
	public ICompilerProject getProject() {
		if (project == null)
			project = CodeModelSupport.getDefaultProject();
		return project;
	}

}
