package com.adobe.flexbuilder.codemodel;

import org.apache.flex.abc.ABCConstants;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.references.INamespaceReference;
import org.apache.flex.compiler.internal.definitions.AppliedVectorDefinition;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.internal.scopes.ASFileScope;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.internal.scopes.SWCFileScopeProvider;
import org.apache.flex.compiler.internal.scopes.TypeScope;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.scopes.IDefinitionSet;
import org.apache.flex.compiler.scopes.IFileScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.ILiteralNode.LiteralType;

import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.requests.IFileScopeRequestResult;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for moving between nodes, definitions, scopes and projects in the code model.
 */
public class CodeModelSupport
{

    /**
     * Tries to find an {@link IASNode} that is assignable to the given type.
     * If there is no element of that type it tries to find an ancestor of the
     * type. This is a static convenience function for the several
     * classes that have the method {@link IASNode#getAncestorOfType()}.
     * 
     * @param node The node to start with.
     * @param nodeType The type of the desired ancestor
     * @return The node itself if it is assignable to the desired type or its 
     * closest ancestor that is assignable to the desired type.
     * May return <code>null</code>
     */
    public static IASNode getAncestorOrSelfOfType(final IASNode node, final Class<? extends IASNode> nodeType)
    {
        IASNode finalNode = node;

        // If node is already of the requested type, it is returned without walking ancestors. A
        // null node throws NullPointerException here.
        if (!nodeType.isInstance(node))
        {
            finalNode = node.getAncestorOfType(nodeType);
        }
        return finalNode;
    }

    /**
     * Tries to find an {@link IDefinition} that is assignable to the given type.
     * If there is no element of that type it tries to find an ancestor of the
     * type.
     * This is a static convenience function for the several classes that have the
     * method {@link IDefinition#getAncestorOfType()}.
     * 
     * @param def The definition to start with.
     * @param defType The type of the desired ancestor.
     * @return The definition itself if it is assignable to the desired type or its
     * closest ancestor that is assignable to the desired type. May return <code>null</code>.
     */
    public static IDefinition getAncestorOrSelfOfType(final IDefinition def, final Class<? extends IDefinition> defType)
    {
        IDefinition finalDef = def;

        if (!defType.isInstance(def))
        {
            finalDef = def.getAncestorOfType(defType);
        }

        return finalDef;
    }

    /**
     * Is a definition form a file that is source code, rather than SWC.
     */
    public static boolean isDefinitionFromSource(IDefinition def)
    {
        {
            IASScope s = def.getContainingScope();
            // A definition declared directly in a SWC file scope is not from source.
            if (s instanceof SWCFileScopeProvider.SWCFileScope)
                return false;
            if (s instanceof ASScope)
            {
                // For a definition nested one level deeper, such as a class member, the enclosing
                // scope's file scope decides.
                ASScope fs = (ASScope) s.getContainingScope();
                if (fs != null)
                {
                    ASFileScope fileScope = fs.getFileScope();
                    return !(fileScope instanceof SWCFileScopeProvider.SWCFileScope);
                }
            }

        }
        // Anything not recognised, including a scope that is not an ASScope, counts as source.
        return true;
    }

    /**
     * Is a definition from a SWC, rather than from a source file.
     */
    public static boolean isDefinitionFromSWC(IDefinition def)
    {
        {
            IASScope s = def.getContainingScope();
            if (s instanceof SWCFileScopeProvider.SWCFileScope)
                return true;
            if (s instanceof ASScope)
            {
                ASScope fs = (ASScope) s.getContainingScope();
                if (fs != null)
                    return (fs.getFileScope() instanceof SWCFileScopeProvider.SWCFileScope);
            }

        }

        // Anything not recognised also counts as SWC here, so for such definitions both this
        // method and isDefinitionFromSource return true.
        return true;
    }
    
    /**
     * Finds the scope for the top most type for this node / definition.
     * <p>
     * <code>
     *   public class MyClass
     *   {
     *     private var a:int;  // ref: a - return MyClass Scope.
     *     private  function b() // ref, b returns MyClass Scope
     *     public class InnerClass1 // from inside InnerClass1 and InnerClass2 returns MyClass's Scope, only inner classes return their own scope.
     *     {
     *        public class InnerClass2
     *        {
     *        }
     *     }
     *     
     *     private function foo()
     *     {
     *       var x:int = gBar();  // ref x in foo() returns MyClass Scope.
     *     }
     *   }
     * </code>
     */
    public static IASScope getContainingTypeScope(IASNode node)
    {
        IASScope scope = null;
        // If neither the node nor any ancestor is a definition node, there is no type scope and
        // null is returned.
        final IDefinitionNode definitionNode = (IDefinitionNode) getAncestorOrSelfOfType(node, IDefinitionNode.class);
        if (definitionNode == null)
            return null;

        IDefinition def = definitionNode.getDefinition();
        // The definition itself is kept when it is already a type. So inner classes get their own
        // scope, while members get the enclosing type's scope.
        final ITypeDefinition type = (ITypeDefinition) getAncestorOrSelfOfType(def, ITypeDefinition.class);
        if (type != null)
        {
            scope = type.getContainedScope();
            assert scope instanceof TypeScope;
        }
        return scope;
    }

    
    /**
     * Trivial utility method to allow extracting an at least approximate project from
     * the current editor being used.
     * Todo Get rid of this and get the definitions from the current editor.
     * @return The project current editor is defining.
     */
    @Deprecated
    public static CompilerProject getDefaultProject()
    {
        // The lock keeps the last project from being closed between the null check and the cast.
        synchronized (CMFactoryInternal.getLockObject())
        {
            final IProject project = CMFactoryInternal.getManager().getLastProject();
            if (project == null || project.getTreeBaseNode() == null)
                return null;
            return (CompilerProject) project.getTreeBaseNode().getCompilerProject();
        }
    }

    /**
     * Finds a project that is "found appropriate" for this definition. 
     * That means a project where this definition belongs. This can, in some cases,
     * mean a foreign project. For instance, in a situation with project A that refers, via SWC, project B.
     * If a type from project B is accessed through a reference in A, the node belongs to the project B
     * even though it was found in A.
     * @deprecated Get rid of this method, as a definition may belong to more than one projects.
     * @param def the {@link IDefinition} we are looking up the project on.
     * @return the project that is appropriate for this definition.
     */
    @Deprecated
    public static ICompilerProject findCompilerProjectForDefinition(IDefinition def)
    {
        // A new cache is built on every call, so nothing is memoised across calls.
        return new ASDefinitionCache(def).getProject();
    }

    /**
     * Finds a project that is "found appropriate" for this node. 
     * That means a project where this node belongs. This can, in some cases,
     * mean a foreign project. For instance, in a situation with project A that refers, via SWC, project B.
     * If a type from project B is accessed through a reference in A, the node belongs to the project B
     * even though it was found in A.
     * @deprecated Get rid of this method, as a node may belong to more than one projects.
     * @param node the {@link IASNode} we are looking up the project on.
     * @return the project that is appropriate for this node.
     */
    @Deprecated
    public static ICompilerProject findCompilerProjectForNode(IASNode node)
    {
        return new ASDefinitionCache(node).getProject();
    }

    /**
     * Performs a raw checking on the syntax tree.
     * It does two kind of tests: The absolute offset should follow standard rules (end >= start etc.)
     * and children should be contained into the boundaries of the parent.
     * @param root The root of the tree to check. May be <code>null</code>.
     * @return <code>true</code> if the offsets of the tree are consistent.
     */
    public static boolean areTreeOffsetsConsistent(IASNode root)
    {
        if (root == null)
            return true;
        int start = root.getAbsoluteStart();
        int end = root.getAbsoluteEnd();

        if (start > end)
        {
            return false;
        }
        for (int childIndex = 0; childIndex < root.getChildCount(); childIndex++)
        {
            IASNode child = root.getChild(childIndex);
            if (child != null)
            {
                int cstart = child.getAbsoluteStart();
                int cend = child.getAbsoluteEnd();

                // A child with a negative start, meaning no position, is exempt from the
                // lower-bound check. A negative end gets no such exemption.
                if (cstart < start && cstart >= 0)
                {
                        return false;
                }
                if (cend > end)
                {
                        return false;
                }
                // The check recurses depth-first and stops at the first inconsistent node.
                if (!areTreeOffsetsConsistent(child))
                    return false;
            }
        }
        return true;
    }

    /** 
     * Finds all the definitions in the scope and it's containing scope
     * respecting the definition filter.
     * 
     * @param project The project where the definitions will be looked up.
     * @param scope the scope that we seed to get definitions from.
     * @param filter The criteria for which definitions will be fetched.
     * @param definitions The resulting definitions are added to this parameter.
     */
    public static void findAllDefinitions(ICompilerProject project, IASScope scope, ASDefinitionFilter filter, List<IDefinition> definitions)
    {
        ASScopeUtils.findAllDefinitions(scope, project, filter, definitions);

        // Packages do not live in the lexical scopes, so they are added from the package name
        // index, but only when the search reaches outward and the filter admits packages.
        if (filter.searchContainingScope() && filterAcceptsPackages(filter))
        {
            final IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor(project);
            // Root packages are added unconditionally and with no dedup against the list, so a
            // package already present can appear twice.
            Collection<IPackageDefinition> packages = getAllPackages(cmProject);
            definitions.addAll(packages);
        }
    }

    /** Gets all the root packages for the given project, from the package name index */
    public static Collection<IPackageDefinition> getAllPackages(IProject project)
    {
        Set<IPackageDefinition> packages = new HashSet<IPackageDefinition>();

        @SuppressWarnings("unchecked")
        IPackageNameIndex packageNameIndex = (IPackageNameIndex)project.getIndex("packageName");
        // Only first-level prefixes are used, so for a package such as a.b.c only "a" is returned.
        String[] rootPackageNames = packageNameIndex.getAllFirstPrefixes();
        for (String rootPackageName : rootPackageNames)
        {
            IPackageDefinition rootPackage = packageNameIndex.getByQualifiedName(rootPackageName);
            assert rootPackage != null;
            packages.add(rootPackage);
        }
        return packages;
    }

    /** 
     * Finds a the definitions in the scope and it's containing scope
     * respecting the definition filter, for a given name.
     * 
     * @param project The project where the definitions will be looked up.
     * @param scope the scope that we seed to get definitions from.
     * @param name The name that will be found.
     * @param filter The criteria for which definitions will be fetched.
     */
    public static IDefinition findDefinitionByName(ICompilerProject project, IASScope scope, String name, ASDefinitionFilter filter)
    {
        // A match in scope wins over a package of the same name.
        IDefinition result = ASScopeUtils.findDefinitionByName(scope, project, name, filter);
        if (result != null)
            return result;

        if (filter.searchContainingScope() && filterAcceptsPackages(filter))
        {
            final IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor(project);
            @SuppressWarnings("unchecked")
            IPackageNameIndex packageNameIndex = (IPackageNameIndex)cmProject.getIndex("packageName");
            // The name is looked up as a qualified package name, and this may still return null.
            return packageNameIndex.getByQualifiedName(name);
        }

        return null;

    }

    public static List<IDefinition> getSWCDefinitions(String path, ICompilerProject project)
    {
        List<IDefinition> definitions = new ArrayList<IDefinition>();

        IWorkspace workspace = project.getWorkspace();
        // The compilation units come from the workspace for the given path. Each one's file scope
        // is requested and waited on below.
        Collection<ICompilationUnit> compilationUnits = workspace.getCompilationUnits(path, project);

        for (ICompilationUnit compilationUnit : compilationUnits)
        {
            try
            {
                // get() blocks until the file scope has been built. An interrupt skips that unit
                // and leaves the partial result in place.
                IFileScopeRequestResult fileScopeReqResult = compilationUnit.getFileScopeRequest().get();
                Collection<IDefinition> externalDefs = fileScopeReqResult.getExternallyVisibleDefinitions();
                if (externalDefs != null && externalDefs.size() > 0)
                {
                    definitions.addAll(externalDefs);
                }
            } 
            catch (InterruptedException e)
            {
                // Ignore
            }
        }

        return definitions;
    }

    private static boolean filterAcceptsPackages(ASDefinitionFilter filter)
    {
        ASDefinitionFilter.ClassificationValue ec = filter.getClassification();
        // Exhaustive list of the classifications that include packages. A new package-bearing
        // classification must be added here or package lookup is skipped for it.
        switch (ec)
        {
            case PACKAGES:
            case CLASSES_INTERFACES_AND_PACKAGES:
            case CLASSES_AND_PACKAGES:
            case INTERFACES_AND_PACKAGES:
            case ALL:
            case ALL_NO_ACCESSORS:
                return true;
            default:
                return false;
        }
    }
    
    /** Gets a string representation of a default value.
     * Strings are quoted, the ABC null value becomes <code>"null"</code>
     * and anything else is converted with {@link String#valueOf(Object)}.
     * 
     * @param defaultValue The value to be processed. May be null.
     * @return a string literal that should be equivalent to the default value.
     */
    public static String getDefaultValueString(Object defaultValue)
    {
        String defaultString = null;

        if (defaultValue instanceof String)
        {
            // The value is wrapped in quotes without escaping, so embedded quotes or backslashes
            // are copied as they are.
            defaultString = "\"" + defaultValue + "\"";
        }
        else if (defaultValue == ABCConstants.NULL_VALUE)
        {
            // ABCConstants.NULL_VALUE is compared by identity, so it must be that exact constant
            // instance.
            defaultString = "null";
        }
        else
        {
            // A Java null becomes the string "null".
            defaultString = String.valueOf(defaultValue);
        }
        return defaultString;

    }

    /**
     * Get the root scope that contains the definition. Usually, a file scope.
     * <p>Try never to use this method. You should always start asking for scopes
     * from a node, and, if needed, getting from the ancestor chain. Use it only in cases
     * when you know for sure the definition lives on the code, and not on a SWC dependency.
     * 
     * @param def The definition. Cannot be <b><code>null</code></b>
     * @return The Root scope that contains it or <code>null</code> if the definition
     * has no containing scope.
     */
    static IASScope getRootContaingScope(IDefinition def)
    {
        assert def != null;
        final IASScope originalScope = def.getContainingScope();
        if (originalScope == null)
            return null;

        IASScope scope = originalScope;
        // This walks up to the outermost scope. For a member of a class in a file, it returns the
        // file scope.
        for (IASScope parent = scope.getContainingScope(); parent != null; parent = scope.getContainingScope())
        {
            scope = parent;
        }
        return scope;
    }

    /**
     * Finds the containing file scope of the desired definition.
     * @param def The definition. Cannot be <b><code>null</code></b>
     * @return The root contained <code>IFileScope</code> of the given definition.
     * Can be <b><code>null</code></b> in case the root scope is not a file scope.
     */
    public static IFileScope getContainingFileScope(IDefinition def)
    {
        IASScope rootScope = getRootContaingScope(def);
        if (!(rootScope instanceof IFileScope))
            return null;
        return (IFileScope) rootScope;
    }

    private static boolean containsRootScope(Iterable<ICompilationUnit> compilationUnits, IASScope rootScope) throws InterruptedException
    {
        for (ICompilationUnit compilationUnit : compilationUnits)
        {
            IFileScopeRequestResult fileScopeReqResult = compilationUnit.getFileScopeRequest().get();
            final IASScope[] rootScopesInProject = fileScopeReqResult.getScopes();
            for (IASScope rootScopeInProject : rootScopesInProject)
            {
                if (rootScopeInProject == rootScope)
                    return true;
            }
        }
        return false;
    }

    /**
     * Checks if a given project contains a definition.
     * Definitions are not bound to projects. This method uses our best judgement
     * to check if a given project comprehends a definition.
     * <p>
     * First, we use the project scope, and check if the first externally visible
     * definition of the file is one of its local definitions by name.
     * 
     * Then we use the compiler workspace to check if the definition is in one of
     * the files that belong to the project.
     * 
     * @param project The project to check.
     * @param def The definition to look for.
     * @return <code>true</code> if the project contains the definition.
     */
    public static boolean containsDefinition(ICompilerProject project, IDefinition def)
    {
        final IASScope rootScope = getRootContaingScope(def);
        if (rootScope instanceof IFileScope)
        {
            final IFileScope containingFilescope = (IFileScope) rootScope;
            final LinkedList<IDefinition> defs = new LinkedList<IDefinition>();
            containingFilescope.collectExternallyVisibleDefinitions(defs, false);
            // Only the first externally visible definition is checked. It stands for the whole
            // file in the project scope.
            IDefinition firstDefinition = Iterables.getFirst(defs, null);
            if (firstDefinition != null)
            {
                // A null set means the project has no such name, which ends the check as false
                // without the workspace fallback.
                IDefinitionSet localDefinitionSetByName = project.getScope().getLocalDefinitionSetByName(firstDefinition.getBaseName());
                if (localDefinitionSetByName == null)
                    return false;
                final int nDefs = localDefinitionSetByName.getSize();
                for (int i = 0; i < nDefs; i++)
                {
                    final IDefinition localDef = localDefinitionSetByName.getDefinition(i);
                    // Definitions are compared by identity. A same-named definition from another
                    // copy of the file does not count.
                    if (localDef == firstDefinition)
                        return true;
                }
            }

            // Last resort: look for the root scope in the compilation units of the file.
            final IWorkspace workspace = project.getWorkspace();
            // This runs when the name is present but matches no project definition identically, or
            // when the file exposes nothing.
            final String filePath = def.getContainingFilePath();
            try
            {
                if (containsRootScope(workspace.getInvisibleAndVisibleCompilationUnits(filePath, project), rootScope))
                    return true;
            }
            catch (InterruptedException interruptedingException)
            {
                // An interrupt is treated as not contained. The interrupt status is not restored.
                assert false : "Should not receive Thread.interrupt while in here!!";
                return false;
            }
        }

        // Otherwise the definition only belongs to the project if it is an applied vector of it
        ICompilerProject vectorNodeProject = AppliedVectorDefinition.getProjectIfVectorInsantiation(def);
        if (vectorNodeProject == project)
            return true;

        return false;
    }

    /**
     * Returns the node of type from this node.
     * If there is an ancestor of <code>type</code> returns it if it is from the same source file.
     * Note that if you are looking for a definitionNode, maybe you should use 
     * {@link CodeModelSupport#getAncestorOrSelfOfType(IASNode, Class)}, because
     * this might returns false negatives on cases like <code>instanceof IFunctionNode</code>,
     * when the current node is inside a function node.
     */
    public static IASNode getNodeOfType(final IASNode node, final Class<? extends IASNode> type)
    {
        IASNode ancestor = node.getAncestorOfType(type);

        if (ancestor == null)
            return null;

        // The ancestor must come from the same source file. An ancestor from an included file
        // yields null.
        if (node.getSourcePath().equals(ancestor.getSourcePath()))
            return ancestor;
        return null;
    }

    /** 
     * Get the function core definition, even from classes.
     * Normally when one needs to get a function definition form an arbitrary definition
     * one would use a simple cast to {@link IFunctionDefinition}, 
     * except for the case of Class definitions, because they alias
     * a constructor. In this case, the constructor is returned.
     * If the definition is <code><b>null</b></code>
     * or not from a function or class, this method returns null.
     * 
     * @param definition Definition to take the function definition out of.
     * @return The function definition core object, or <code><b>null</b></code>
     */
    public static IFunctionDefinition toFunctionDefinition(IDefinition definition)
    {
        if (definition instanceof IFunctionDefinition)
            return (IFunctionDefinition)definition;
        else if (definition instanceof IClassDefinition)
        {
            // Classes stand in for their constructor, so calls through a class name resolve to the
            // constructor definition.
            return ((IClassDefinition)definition).getConstructor();
        }
        return null;
    }
    
    /**
     * Gets the name of the namespace a definition is declared in, the way the editors show it:
     * <code>public</code>, <code>private</code>, <code>protected</code>, <code>internal</code> or the
     * name of a user-defined namespace.
     * 
     * @param def The definition. Cannot be <b><code>null</code></b>
     * @return The namespace name, or <code>null</code> when the definition has no namespace.
     */
    public static String getNamespace(IDefinition def)
    {
        INamespaceReference ns = def.getNamespaceReference();
        return ns != null ? ns.getBaseName() : null;
    }

    /**
     * Gets the source text of a parameter's default value, resolved in the project the parameter
     * belongs to.
     * 
     * @param parameter The parameter. Cannot be <b><code>null</code></b>
     * @return The default value as it would be written in code, or <code>null</code> when the
     * parameter has none.
     */
    public static String getDefaultValue(IParameterDefinition parameter)
    {
        if (!parameter.hasDefaultValue())
            return null;
        return getDefaultValueString(parameter.resolveDefaultValue(findCompilerProjectForDefinition(parameter)));
    }

    /**
     * Gets the package the definitions of a file are declared in.
     * 
     * @param fileNode The file. Cannot be <b><code>null</code></b>
     * @return The package name; the empty string for the default package or a file that declares
     * no definition.
     */
    public static String getPackageNameForFile(IFileNode fileNode)
    {
        IDefinition[] definitions = fileNode.getTopLevelDefinitions(false, true);
        if (definitions.length > 0 && definitions[0].getPackageName() != null)
            return definitions[0].getPackageName();
        return ""; //$NON-NLS-1$
    }

    /**
     * Gets the children of a node, in order.
     * 
     * @param node The node. Cannot be <b><code>null</code></b>
     * @return The node's children; an empty array for a leaf.
     */
    public static IASNode[] getChildren(IASNode node)
    {
        IASNode[] children = new IASNode[node.getChildCount()];
        for (int i = 0; i < children.length; i++)
            children[i] = node.getChild(i);
        return children;
    }

    /**
     * Gets the definition a node declares.
     * 
     * @param node The node. May be <b><code>null</code></b>
     * @return The definition of a definition node (class, interface, function, variable,
     * package...), or <code>null</code> for a <code>null</code> node or any other node.
     */
    public static IDefinition getDefinition(IASNode node)
    {
        return node instanceof IDefinitionNode ? ((IDefinitionNode)node).getDefinition() : null;
    }

    /**
     * Finds the code model project a definition belongs to (see
     * {@link #findCompilerProjectForDefinition(IDefinition)}).
     * 
     * @param def the definition. Cannot be <b><code>null</code></b>
     * @return the code model project, or <code>null</code> when the definition belongs to none.
     */
    public static IProject findProjectForDefinition(IDefinition def)
    {
        final ICompilerProject project = findCompilerProjectForDefinition(def);
        return project != null ? CMFactoryInternal.getManager().getCMProjectFor(project) : null;
    }

    /**
     * Finds the code model project a node belongs to (see
     * {@link #findCompilerProjectForNode(IASNode)}).
     * 
     * @param node the node. Cannot be <b><code>null</code></b>
     * @return the code model project, or <code>null</code> when the node belongs to none.
     */
    public static IProject findProjectForNode(IASNode node)
    {
        final ICompilerProject project = findCompilerProjectForNode(node);
        return project != null ? CMFactoryInternal.getManager().getCMProjectFor(project) : null;
    }

    /**
     * Gets the ActionScript type name of a literal: <code>String</code>, <code>Number</code>,
     * <code>Boolean</code>, <code>XML</code>, <code>XMLList</code>, <code>RegExp</code>,
     * <code>Object</code>, <code>Array</code>, <code>Vector</code>, <code>null</code> or
     * <code>void</code>.
     * 
     * @param literal The literal. Cannot be <b><code>null</code></b>
     * @return the type name, or <code>null</code> when the literal has no type.
     */
    public static String getLiteralType(ILiteralNode literal)
    {
        final LiteralType type = literal.getLiteralType();
        if (type == null)
            return null;
        switch (type)
        {
            case STRING:
                return IASLanguageConstants.String;
            case NUMBER:
                return IASLanguageConstants.Number;
            case BOOLEAN:
                return IASLanguageConstants.Boolean;
            case XML:
                return IASLanguageConstants.XML;
            case XMLLIST:
                return IASLanguageConstants.XMLList;
            case REGEXP:
                return IASLanguageConstants.RegExp;
            case OBJECT:
                return IASLanguageConstants.Object;
            case ARRAY:
                return IASLanguageConstants.Array;
            case VECTOR:
                return IASLanguageConstants.Vector;
            case NULL:
                return IASLanguageConstants.Null;
            case VOID:
                return IASLanguageConstants.void_;
            default:
                return null;
        }
    }

    /**
     * Gets the qualified name of the element type of a vector (for <code>Vector.&lt;flash.events.Event&gt;</code>,
     * <code>flash.events.Event</code>), resolved in the project the vector belongs to.
     * 
     * @param vector The vector type. Cannot be <b><code>null</code></b>
     * @return the element type name, or <code>null</code> when it does not resolve.
     */
    public static String getElementTypeName(IAppliedVectorDefinition vector)
    {
        final ITypeDefinition elementType = vector.resolveElementType(findCompilerProjectForDefinition(vector));
        return elementType != null ? elementType.getQualifiedName() : null;
    }
    
    /** Prevents this class from being instantiated as this is a pure set of utility methods. */



    private CodeModelSupport() {}
}
