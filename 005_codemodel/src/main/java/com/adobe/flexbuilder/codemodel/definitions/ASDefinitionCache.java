/*
 * Caches, for one compiler project, the definitions resolved for expression nodes and the imports
 * visible at the last queried node. The project is either given directly or, through the
 * deprecated constructors, found by walking from a node, definition or scope up to its file scope.
 * That file scope is then matched by identity against the workspace's compilation units for the
 * file's path. Callers store results with setDefinition or setDefinitions and read them back with
 * getDefinition, getDefinitions or hasDefinition, all keyed by the expression node;
 * removeDefinitions drops an entry.
 */
package com.adobe.flexbuilder.codemodel.definitions;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.internal.definitions.AppliedVectorDefinition;
import org.apache.flex.compiler.internal.scopes.ASFileScope;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.internal.scopes.ScopeView;
import org.apache.flex.compiler.internal.scopes.TypeScope;
import org.apache.flex.compiler.internal.workspaces.Workspace;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.requests.IFileScopeRequestResult;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.internal.as.indices.PackageNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public class ASDefinitionCache
{
    /**
     * Returned by getDefinitions whenever nothing is cached, so callers get a zero-length array
     * rather than null.
     */
    private static final IDefinition[] EMPTY_DEFINITION = new IDefinition[0];
    /**
     * Created lazily by the first setDefinitions call with a non-empty array, so it stays null
     * until then and every reader checks for null; only non-empty arrays are ever stored in it.
     */
    protected Hashtable<IExpressionNode, IDefinition[]> fNodesToDefinitionsMap;

    // cache last set of imports we looked up
    protected IASNode fLastContext = null;
    /**
     * Filled together with fLastContext by getImports; null until the first call.
     */
    protected Collection<String> fImportsForLastContext;

    private ICompilerProject project;

    public ASDefinitionCache(ICompilerProject project)
    {
        this.project = project;
    }
    
    /**
     * Takes the compiler project out of the code model project; the assert checks it only when
     * assertions are enabled.
     */
    public ASDefinitionCache(IProject project)
    {
        this.project = project.getCompilerProject();
        assert this.project != null;
    }

    /**
     * Returns the project of the first live compilation unit whose file scope request yields this
     * exact scope object, or null if none does. Units whose weak reference was cleared are
     * skipped, and so is a unit whose request is interrupted, so the search moves on to the next
     * unit.
     */
    private ICompilerProject findPropertForContainingPathAndScope(String containingPath, IASScope scope, Iterable<WeakReference<ICompilationUnit>> units)
    {
        for (WeakReference<ICompilationUnit> unitRef: units)
        {
            ICompilationUnit unit = unitRef.get();
            if (unit != null)
            {
                try
                {
                    // Blocks until the unit's file scope request completes; one unit may yield
                    // several scopes, so each is compared.
                    IASScope[] scopes = ((IFileScopeRequestResult) unit.getFileScopeRequest().get()).getScopes();
                    for (IASScope cuScope: scopes)
                    {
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
     * Walks up the containing scopes to the enclosing file scope. On the way, a type scope or
     * scope view whose definition is an applied Vector ends the search early with that
     * definition's project.
     */
    private ICompilerProject findProjectForScope(IASScope scope)
    {
        while (scope != null && !(scope instanceof ASFileScope))
        {
            if (scope instanceof TypeScope || scope instanceof ScopeView)
            {
                ASScope typeScope = (ASScope)scope;
                ITypeDefinition typeDefinition = (ITypeDefinition)typeScope.getDefinition();
                if (typeDefinition instanceof AppliedVectorDefinition)
                    return ((AppliedVectorDefinition)typeDefinition).getProject();
            }
            scope = scope.getContainingScope();
        }
        // The chain ran out without reaching a file scope, so no unit can be matched.
        if (scope == null)
        {
            return null;
        }
        ASFileScope fileScope = (ASFileScope)scope;
        Workspace workspace = (Workspace)fileScope.getWorkspace();
        String containingPath = fileScope.getContainingPath();
        // Invisible compilation units for the path are tried first; the ordinary units are
        // searched only when no invisible unit owns the scope.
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
     * Applied Vector and package-index definitions carry their project directly; any other
     * definition is resolved through its containing scope, which yields null when that scope is
     * null.
     */
    private ICompilerProject findProjectForDefinition(IDefinition def)
    {
        if (def instanceof AppliedVectorDefinition)
            return ((AppliedVectorDefinition)def).getProject();
        if (def instanceof PackageNameIndex.PackageDefinition)
            return ((PackageNameIndex.PackageDefinition)def).getProject();
        return findProjectForScope(def.getContainingScope());
    }

    /**
     * Uses the node itself when it is a file node, otherwise its nearest file-node ancestor; a
     * node outside any file yields null.
     */
    private ICompilerProject findProjectForNode(IASNode node)
    {
        IFileNode fileNode = ((node instanceof IFileNode) ? (IFileNode)node : (IFileNode)node.getAncestorOfType(IFileNode.class));
        if (fileNode == null)
        {
            return null;
        }
        return findProjectForScope(fileNode.getScope());
    }

    /**
     * When no project is found, the assert reports it only if assertions are enabled; otherwise
     * the cache quietly uses the default project.
     */
    @Deprecated
    public ASDefinitionCache(IASNode node)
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
    public ASDefinitionCache(IDefinition definition)
    {
        ICompilerProject compilerProject = findProjectForDefinition(definition);
        // No project is acceptable as long as the definition is implicitly defined.
        assert compilerProject != null || definition.isImplicit() : "We should always be able to find a project for a definition!  Bad things will happen if we don't find the right project";
        // Implicit definitions may legitimately have no project; they get the default project, as
        // does any unmatched definition when assertions are disabled.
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
    public ASDefinitionCache(IASScope scope)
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
     * A null definition is ignored, leaving any existing entry for the expression in place rather
     * than clearing it.
     */
    public void setDefinition(IExpressionNode expression, IDefinition definition)
    {
        if (definition != null)
        {
            IDefinition[] definitions = new IDefinition[] {definition};
            setDefinitions(expression, definitions);
        }
    }
    
    /**
     * Null or empty arrays are ignored, so they never overwrite or clear a stored entry;
     * removeDefinitions is the way to clear one. The array is stored as given, and a later call
     * for the same expression replaces it. Hashtable rejects null keys, so a null expression with
     * a non-empty array throws NullPointerException.
     */
    public void setDefinitions(IExpressionNode expression, IDefinition[] definitions)
    {
        if ((definitions != null) && (definitions.length > 0))
        {
            if (fNodesToDefinitionsMap == null)
            {
                fNodesToDefinitionsMap = new Hashtable<IExpressionNode, IDefinition[]>();
            }
            fNodesToDefinitionsMap.put(expression, definitions);
        }
    }

    /**
     * Returns the first cached definition, or null when none is cached.
     */
    public IDefinition getDefinition(IExpressionNode expression)
    {
        IDefinition definition = null;
        IDefinition[] definitions = getDefinitions(expression);
        if ((definitions != null) && (definitions.length > 0))
        {
            definition = definitions[0];
        }
        return definition;
    }

    /**
     * A null expression, an absent map or a missing entry all give the shared empty array.
     */
    public IDefinition[] getDefinitions(IExpressionNode expression)
    {

        if (fNodesToDefinitionsMap != null && expression != null)
        {
            IDefinition[] definitions = fNodesToDefinitionsMap.get(expression);

            if ((definitions != null) && (definitions.length > 0))
            {
                return definitions;
            }
        }

        return EMPTY_DEFINITION;
    }

    /**
     * Because only non-empty arrays are stored, a true result means getDefinitions returns at
     * least one definition.
     */
    public boolean hasDefinition(IExpressionNode expression)
    {
        if (expression != null && fNodesToDefinitionsMap != null
                && fNodesToDefinitionsMap.containsKey(expression))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Recomputes only when the context differs by reference from the last one or nothing is cached
     * yet; otherwise the same list object is returned, so callers hold the cached list itself. A
     * null context, or one with no containing scope, gives an empty list.
     */
    public Collection<String> getImports(IASNode context)
    {
        if (context != fLastContext || fImportsForLastContext == null)
        {
            fLastContext = context;

            // A fresh list for each new context, so a list handed out for an earlier context keeps
            // its contents.
            fImportsForLastContext = new ArrayList<String>(20);

            IScopedNode scNode = null;
            if (fLastContext != null && (scNode = fLastContext.getContainingScope()) != null)
            {
                scNode.getAllImports(fImportsForLastContext);
            }
        }

        return fImportsForLastContext;
    }

    /**
     * Removing an entry that is absent, or calling this before anything was stored, does nothing.
     */
    public void removeDefinitions(IExpressionNode node)
    {
        if (fNodesToDefinitionsMap != null)
            fNodesToDefinitionsMap.remove(node);
    }

	public ICompilerProject getProject() {
		return project;
	}

}
