/*
 * Builds a tree of packages from every qualified name in the compiler project's scope and answers
 * package queries by walking that tree. The tree is made of PackageDefinition objects that exist
 * only inside this index. Each one owns a PackageScope holding its child packages, keyed by
 * single-segment name, and the base names of definitions directly inside it. The root has an empty
 * name; it is built on the first query and kept behind a soft reference, so the garbage collector
 * may drop it and the next query rebuilds it, and clear() forces the same rebuild. Queries never
 * add packages; only the build step creates them.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.common.ASModifier;
import org.apache.flex.compiler.common.IntrinsicsManager;
import org.apache.flex.compiler.common.ModifiersSet;
import org.apache.flex.compiler.common.Multiname;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IScopedDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.metadata.IDeprecationInfo;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.definitions.references.INamespaceReference;
import org.apache.flex.compiler.definitions.references.IReference;
import org.apache.flex.compiler.internal.definitions.NamespaceDefinition;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.scopes.IDefinitionSet;
import org.apache.flex.compiler.tree.as.IPackageNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of a package name index.
 * <p>
 * The hierarchical nature of this index is a little unique compared to what
 * we normally build in the code model.  We'll end up hanging onto package
 * objects and creating children as needed.
 * 
 */
public class PackageNameIndex implements IPackageNameIndex
{
    /*
     * Inner class definitions
     */

    /**
     * Specialized implementation of package definition in case we need to track
     * information about packages that aren't actually defined in source.
     */
    public static final class PackageDefinition implements IPackageDefinition
    {
        /*
         * Private class properties
         */

        private static final IMetaTag[] EMPTY_META_TAGS = new IMetaTag[0];

        /*
         * Properties
         */

        private final PackageNameIndex owningIndex;
        /**
         * The scope is created together with the package and holds all of its contents; apart from
         * it, the definition stores only the owning index.
         */
        private final PackageScope scope;

        /*
         * Constructor
         */

        PackageDefinition(PackageNameIndex owningIndex, String packageName)
        {
            // The owning index is kept so that child packages created through the scope share it
            // and can reach the compiler project.
            this.owningIndex = owningIndex;
            this.scope = new PackageScope(this, packageName);
        }

        /*
         * Local methods
         */

        public CompilerProject getProject()
        {
            // Reads the index's private project accessor, which the nested class is allowed to
            // call.
            return owningIndex.getProject();
        }

        public PackageScope getPackageScope()
        {
            return scope;
        }

        public PackageDefinition getChildPackage(String childPackageName,
                boolean createIfMissing)
        {
            return scope.getChildPackage(childPackageName, createIfMissing);
        }

        public void addDefinitionName(String definitionName)
        {
            scope.addDefinitionName(definitionName);
        }

        public String[] getChildPackageNames()
        {
            return scope.getChildPackageNames();
        }

        /*
         * IDefinition implementation
         */

        @Override
        public IASScope getContainingScope()
        {
            // With no containing scope or parent, walking upward from one of these packages stops
            // at once; the hierarchy can only be traversed downward through the scope.
            return null;
        }

        @Override
        public IDefinition getParent()
        {
            return null;
        }

        @Override
        public IDefinition getAncestorOfType(
                Class<? extends IDefinition> ancestorType)
        {
            return null;
        }

        /**
         * These packages have no source, so source paths are null and every start, end, line,
         * column and name position is -1.
         */
        public String getSourcePath()
        {
            return null;
        }

        public int getStart()
        {
            return -1;
        }

        public int getEnd()
        {
            return -1;
        }

        public int getLine()
        {
            return -1;
        }

        public int getColumn()
        {
            return -1;
        }

        @Override
        public int getAbsoluteStart()
        {
            return -1;
        }

        @Override
        public int getAbsoluteEnd()
        {
            return -1;
        }

        @Override
        public int getNameStart()
        {
            return -1;
        }

        @Override
        public int getNameEnd()
        {
            return -1;
        }

        public int getNameLine()
        {
            return -1;
        }

        public int getNameColumn()
        {
            return -1;
        }

        @Override
        public String getContainingFilePath()
        {
            return null;
        }

        @Override
        public String getContainingSourceFilePath(ICompilerProject project)
        {
            return null;
        }

        @Override
        public String getQualifiedName()
        {
            // The qualified name is the full dotted package name, such as "mx.core", or the empty
            // string for the root.
            return scope.getPackageName();
        }

        @Override
        public String getBaseName()
        {
            // The base name is derived from the dotted package name by
            // Multiname.getBaseNameForQName.
            return Multiname.getBaseNameForQName(scope.getPackageName());
        }

        /**
         * Every modifier and visibility query answers false and getModifiers returns null, since
         * there is no declaration to carry them.
         */
        public boolean isDynamic()
        {
            return false;
        }

        public boolean isFinal()
        {
            return false;
        }

        public boolean isNative()
        {
            return false;
        }

        public boolean isOverride()
        {
            return false;
        }

        @Override
        public boolean isStatic()
        {
            return false;
        }

        @Override
        public boolean hasModifier(ASModifier sample)
        {
            return false;
        }

        @Override
        public ModifiersSet getModifiers()
        {
            return null;
        }

        @Override
        public boolean isPublic()
        {
            return false;
        }

        public boolean isPrivate()
        {
            return false;
        }

        public boolean isProtected()
        {
            return false;
        }

        public boolean isInternal()
        {
            return false;
        }

        @Override
        public boolean hasNamespace(INamespaceReference namespace,
                ICompilerProject project)
        {
            return false;
        }

        @Override
        public INamespaceReference getNamespaceReference()
        {
            // The namespace reported is the code model's implicit definition namespace rather than
            // null.
            return NamespaceDefinition.getCodeModelImplicitDefinitionNamespace();
        }

        @Override
        public INamespaceDefinition resolveNamespace(ICompilerProject project)
        {
            return null;
        }

        public IReference getTypeReference()
        {
            return null;
        }

        @Override
        public String getTypeAsDisplayString()
        {
            return null;
        }

        @Override
        public ITypeDefinition resolveType(ICompilerProject project)
        {
            return null;
        }

        @Override
        public boolean isImplicit()
        {
            return false;
        }

        /*
         * IPackageDefinition
         */
        @Override
        public String getPackageName()
        {
            return scope.getPackageName();
        }

        public IMetaTag[] getMetaTagsByName(String name)
        {
            return EMPTY_META_TAGS;
        }

        public IMetaTag[] getAllMetaTags()
        {
            return EMPTY_META_TAGS;
        }

        public boolean hasMetaTagByName(String name)
        {
            return false;
        }

        @Override
        public IMetaTag getMetaTagByName(String name)
        {
            return null;
        }

        public PackageKind getPackageKind()
        {
            // Every package produced by this index reports the VIRTUAL kind.
            return PackageKind.VIRTUAL;
        }

        @Override
        public IPackageNode getNode()
        {
            return null;
        }

        @Override
        public IASScope getContainedScope()
        {
            // Child packages and definition names are reached through this scope.
            return scope;
        }

        public IASDocComment getExplicitSourceComment()
        {
            return null;
        }

        public boolean hasExplicitComment()
        {
            return false;
        }

        public boolean isBindable()
        {
            return false;
        }

        public List<String> getBindableEventNames()
        {
            return Collections.emptyList();
        }

        public boolean isBindableStyle()
        {
            return false;
        }

        public boolean isContingent()
        {
            return false;
        }

        public void setContingent()
        {
            // Fails when assertions are enabled; otherwise the call has no effect.
            assert false : "setContingent() should never be called from PackageNameIndex"; //$NON-NLS-1
        }

        public boolean isContingentNeeded(ICompilerProject project)
        {
            return false;
        }

        public boolean isGeneratedEmbedClass()
        {
            return false;
        }

        public boolean isDeprecated()
        {
            return false;
        }

        public IDeprecationInfo getDeprecationInfo()
        {
            return null;
        }

        public IntrinsicsManager.Intrinsic getIntrinsic()
        {
            return null;
        }

        public boolean isInProject(ICompilerProject project)
        {
            // These packages never claim membership in any project.
            return false;
        }
    }

    /**
     * Holds one package's contents: child definitions only as base-name strings, and child
     * packages as PackageDefinition objects keyed by their last name segment. findAllDefinitions
     * and findAllDefinitionsByName hand the search to ASScopeUtils, while the local listing
     * methods return null.
     */
    public static class PackageScope implements IASScope
    {
        /*
         * Properties
         */

        private final PackageDefinition owningPackageDef;
        /**
         * Full dotted name of this package, empty for the root; child names are built from it.
         */
        private final String packageName;
        // Child definitions are kept just as a set of names to save on memory.
        private final Set<String> childDefinitions;
        // Further child packages kept as hierarchical map.
        private final Map<String, PackageDefinition> childPackagesMap;

        /*
         * Constructor
         */

        public PackageScope(PackageDefinition owningPackageDef,
                String packageName)
        {
            this.owningPackageDef = owningPackageDef;
            this.packageName = packageName;
            // A HashSet keeps each base name once, however many times it is added.
            this.childDefinitions = new HashSet<String>();
            this.childPackagesMap = new HashMap<String, PackageDefinition>();
        }

        /*
         * Local methods
         */

        public String getPackageName()
        {
            return packageName;
        }

        public Set<String> getChildDefinitions()
        {
            return childDefinitions;
        }

        public Map<String, PackageDefinition> getChildPackagesMap()
        {
            return childPackagesMap;
        }

        /**
         * Returns a child package associated with the specified name.
         * <p>
         * Note that this function will create a PackageDefinition and add it to the
         * map if needed and createIfMissing is set.
         * 
         * @param childPackageName
         * @param createIfMissing
         * @return
         */
        public PackageDefinition getChildPackage(String childPackageName,
                boolean createIfMissing)
        {
            // Keys are single segments, for example "core" under "mx", never full dotted names.
            PackageDefinition packageDef = childPackagesMap.get(childPackageName);
            if (packageDef != null)
            {
                return packageDef;
            }

            // Without createIfMissing an unknown child gives null, which lets lookups test for
            // existence without growing the tree.
            if (!createIfMissing)
            {
                return null;
            }

            // Joins the parent name and the segment with a dot, except under the root: "mx" plus
            // "core" gives "mx.core", while "" plus "mx" gives just "mx".
            String fullyQualifiedChildPackageName = packageName.length() > 0
                    ? new StringBuilder(packageName).append(".").append(childPackageName).toString()
                    : childPackageName;
            packageDef = new PackageDefinition(owningPackageDef.owningIndex,
                    fullyQualifiedChildPackageName);
            // Storing the new package means later calls with the same segment get this same
            // instance.
            childPackagesMap.put(childPackageName, packageDef);

            return packageDef;
        }

        public String[] getChildPackageNames()
        {
            // The order follows the HashMap and is not sorted.
            return childPackagesMap.keySet().toArray(
                    new String[childPackagesMap.size()]);
        }

        public Collection<PackageDefinition> getChildPackages()
        {
            // Returns the map's live values view, not a copy.
            return childPackagesMap.values();
        }

        public void addDefinitionName(String definitionName)
        {
            childDefinitions.add(definitionName);
        }

        public CompilerProject getProject()
        {
            return owningPackageDef.getProject();
        }

        /*
         * IASScope implementation
         */

        public IDefinition[] findAllDefinitions(ICompilerProject project,
                ASDefinitionFilter filter)
        {
            // The list is sized for every child name and child package, though the filter decides
            // what ASScopeUtils actually adds.
            List<IDefinition> result = new ArrayList<IDefinition>(
                    childDefinitions.size() + childPackagesMap.size());
            ASScopeUtils.findAllDefinitions(this, project, filter, result);
            return result.toArray(new IDefinition[result.size()]);
        }

        public IDefinition[] findAllDefinitionsByName(ICompilerProject project,
                String name, ASDefinitionFilter filter)
        {
            List<IDefinition> result = new ArrayList<IDefinition>(1);
            ASScopeUtils.findAllDefinitionsByName(this, project, name, filter,
                    result);
            return result.toArray(new IDefinition[result.size()]);
        }

        /* (non-Javadoc)
         * @see org.apache.flex.compiler.scopes.IASScope#getContainingScope()
         */
        @Override
        public IASScope getContainingScope()
        {
            // A package scope has no enclosing scope and no AST node.
            return null;
        }

        /* (non-Javadoc)
         * @see org.apache.flex.compiler.scopes.IASScope#getScopeNode()
         */
        @Override
        public IScopedNode getScopeNode()
        {
            return null;
        }

        /* (non-Javadoc)
         * @see org.apache.flex.compiler.scopes.IASScope#getDefinition()
         */
        @Override
        public IScopedDefinition getDefinition()
        {
            // Ties the scope back to the package definition that created it.
            return owningPackageDef;
        }

        /* (non-Javadoc)
         * @see org.apache.flex.compiler.scopes.IASScope#getLocalDefinitionSetByName(java.lang.String)
         */
        @Override
        public IDefinitionSet getLocalDefinitionSetByName(String baseName)
        {
            // The local lookup methods return null rather than empty collections, so callers must
            // check for null.
            return null;
        }

        public Collection<String> getAllLocalNames()
        {
            // STUB
            return null;
        }

        public Collection<IDefinitionSet> getAllLocalDefinitionSets()
        {
            return null;
        }

        public Collection<IDefinition> getAllLocalDefinitions()
        {
            return null;
        }
    }

    /*
     * Properties
     */

    /** Compiler project. */
    private CompilerProject project;

    /** Hierarchical structure of packages via soft reference. */
    private SoftReference<PackageDefinition> rootPackageRef;

    /*
     * Constructor
     */

    public PackageNameIndex(CompilerProject project)
    {
        // Only the project is stored; the package tree is not built until the first query needs
        // it.
        this.project = project;
    }

    /*
     * Local methods
     */

    private CompilerProject getProject()
    {
        return project;
    }

    private PackageDefinition getRootPackage()
    {
        PackageDefinition result = null;

        // The tree is rebuilt if it was never built, was cleared, or its soft reference was
        // collected.
        if (rootPackageRef != null)
        {
            result = rootPackageRef.get();
        }

        if (result == null)
        {
            result = buildPackages();
            // A fresh soft reference lets memory pressure reclaim the tree between queries.
            rootPackageRef = new SoftReference<PackageNameIndex.PackageDefinition>(
                    result);
        }

        assert result != null;
        return result;
    }

    /**
     * Constructs a hierarchical structure of packages and returns the root.
     * 
     * @return
     */
    private PackageDefinition buildPackages()
    {
        // Start with a root package.
        PackageDefinition rootPackage = new PackageDefinition(this, "");

        // Each qualified name in the project scope is split on dots. For "mx.core.UIComponent" the
        // loop creates or reuses "mx", then "mx.core", and records "UIComponent" in "mx.core".
        Collection<String> allQualifiedNames = project.getScope().getAllQualifiedNames();
        for (String qualifiedName : allQualifiedNames)
        {
            String[] chunks = Iterables.toArray(
                    Splitter.on('.').split(qualifiedName), String.class);

            // A name without a dot, such as "Object", belongs to no package and is skipped, so
            // top-level definitions appear nowhere in the tree.
            if (chunks.length > 1)
            {
                PackageDefinition currentPackage = rootPackage;

                // Every segment before the last is a package level; the last one is the
                // definition's base name.
                int indexOfBaseName = chunks.length - 1;
                for (int i = 0; i < indexOfBaseName; i++)
                {
                    currentPackage = currentPackage.getChildPackage(chunks[i],
                            true);
                    assert currentPackage != null;
                }
                // Only the base name is stored, and a name seen twice in the same package is kept
                // once.
                currentPackage.addDefinitionName(chunks[indexOfBaseName]);
            }
        }

        return rootPackage;
    }

    /*
     * IIndex implementation
     */

    @Override
    public String getIndexID()
    {
        return "packageName";
    }

    /*
     * IPackageNameIndex implementation
     */

    @Override
    public IPackageDefinition getByQualifiedName(String packageName)
    {
        // An empty name returns null rather than the root package.
        if (packageName.length() == 0)
        {
            return null;
        }

        // Walk the packageName one word at a time seeing if the appropriate
        // packages are in the hierarchy.
        PackageDefinition currPackage = getRootPackage();
        // Each segment must already exist as a child, for example "mx" and then "core" for
        // "mx.core". The first missing segment ends the search with null, and the tree is never
        // extended here.
        for (String packagePart : Splitter.on('.').split(packageName))
        {
            currPackage = currPackage.getChildPackage(packagePart, false);
            if (currPackage == null)
            {
                return null;
            }
        }

        return currPackage;
    }

    @Override
    public String[] getAllFirstPrefixes()
    {
        // These are the top-level segments, such as "mx" from "mx.core"; only names containing a
        // dot create packages.
        return getRootPackage().getChildPackageNames();
    }

    @Override
    public Collection<IPackageDefinition> getAllPackages()
    {
        // The set also contains the root package with its empty name, because the walk adds the
        // starting package before its descendants.
        Set<IPackageDefinition> allPackages = new HashSet<IPackageDefinition>();
        PackageDefinition currPackage = getRootPackage();
        collectDescendantPackages(currPackage, allPackages);
        return allPackages;
    }

    /**
     * Recursively walks packages to find packages that are descendants of
     * the root package.
     * 
     * @param currPackage
     * @param allPackages
     */
    private void collectDescendantPackages(PackageDefinition currPackage,
            Set<IPackageDefinition> allPackages)
    {
        // Depth-first: each package is added before its children are visited, and the recursion
        // goes as deep as the deepest package nesting.
        allPackages.add(currPackage);

        Collection<PackageDefinition> childPackages = currPackage.scope.getChildPackages();
        for (PackageDefinition childPackage : childPackages)
        {
            collectDescendantPackages(childPackage, allPackages);
        }
    }

    public void clear()
    {
        // Dropping the reference makes the next query rebuild the tree from the project's current
        // scope.
        this.rootPackageRef = null;
    }

}
