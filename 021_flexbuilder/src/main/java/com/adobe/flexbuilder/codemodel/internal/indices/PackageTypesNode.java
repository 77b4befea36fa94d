package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.tree.IASNode;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.internal.tree.MemberedNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;

import java.util.HashSet;

/**
 * A MemberedNode subclass that represents one package (or package
 * prefix) in the package tree, holding the types and sub-package
 * nodes it contains.
 */
public class PackageTypesNode extends MemberedNode implements IPackage
{
    /**
     * Constructor for PackageTypesNode
     * @param packageName The name of the package this node
     *        represents.
     */
    public PackageTypesNode(String packageName)
    {
        super();
        
        fPackageName = packageName;
        
        // "mx.core" gets the short name "core"; a name with no dot is its own short name.
        int lastDot = packageName.lastIndexOf(".");
        
        if (lastDot != -1)
        {
            fShortName = packageName.substring(lastDot + 1);
        }
        else
        {
            fShortName = packageName;
        }
        
        fPackageNodes = new HashSet();
    }

    /**
     * Add a type to the PackageTypesNode.
     * @param type The definition node which represents
     *        the type being added.
     */
    public void addType(IDefinition type)
    {
        NodeBase node = (NodeBase) type;
        
        // A type is added both as a temporary content item and to the scope; removeType undoes
        // both.
        this.getContents().addTemporaryItem(node);
		this.getContents().getASScope().addDefinition(type);
    }
    
    /**
     * @param packageNode The package node to be added.
     */
    /**
     * @return the paths of the files (sources or SWCs) that declare this package's types and
     *         its package nodes, each path once
     */
    public String[] getAllContainedFilePaths()
    {
        java.util.LinkedHashSet<String> paths = new java.util.LinkedHashSet<String>();
        IASNode[] types = this.getContents().getChildren();
        for (int i = 0; i < types.length; i++)
        {
            if (types[i] instanceof IDefinition)
            {
                String path = ((IDefinition)types[i]).getContainingFilePath();
                if (path != null)
                    paths.add(path);
            }
        }
        for (Object packageNode : fPackageNodes)
        {
            String path = ((IPackage)packageNode).getContainingFilePath();
            if (path != null)
                paths.add(path);
        }
        return paths.toArray(new String[paths.size()]);
    }

    public void addPackageNode(IPackage packageNode)
    {
        fPackageNodes.add(packageNode);
    }
    
    /**
     * @param packageNode The package node to be removed.
     */
    public void removePackageNode(IPackage packageNode)
    {
        fPackageNodes.remove(packageNode);
    }
    
    /**
     * @return True if this package node is empty (i.e. it contains
     *         no packages and no class definitions).
     */
    public boolean isEmpty()
    {
        // A node counts as empty only when it has no types or child nodes in scope and no source
        // packages declare it.
        if (this.getContents().getASScope().isEmpty() && fPackageNodes.isEmpty())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Delete a type from the PackageTypesNode.
     * @param type The definition node which represents
     *        the type being deleted.
     */
    public void removeType(IDefinition type)
    {
        NodeBase node = (NodeBase) type;

        this.getContents().removeTemporaryItem(node);
        this.getContents().getASScope().removeDefinition(type);
    }
    
    /**
     * @see IPackage#getName()
     */
    public String getName()
    {
        return fShortName;
    }
    
    /**
     * This node has no source location, so the path is empty and the name positions are -1.
     */
    public String getContainingFilePath() {
    	return "";
    }
    
    public int getNameStart() {
    	return -1;
    }
    
    public int getNameEnd() {
    	return -1;
    }
   
	public String getPackageName()
    {
        return fPackageName;
    }

	public String getQualifiedName() 
	{
		assert CMFactory.hasLockObject();
		return fPackageName;
	}

	public String getShortName() 
	{
		return fShortName;
	}

	public boolean hasModifier(String modifier) 
	{
		return false;
	}

	public boolean isImplicit() 
	{
		assert CMFactory.hasLockObject();
		return false;
	}

	public IMetaAttributes getMetaAttributes() {
		return null;
	}

    /**
     * The name of the package that this node represents.
     */
    protected String fPackageName;

    /**
     * The short name of the package that this node represents.
     */
    protected String fShortName;
    
    /**
     * The set of source package nodes that declare this package.
     */
    protected HashSet fPackageNodes;

	/**
	 * This package is made from the types found for it, not from a package block.
	 */
	public PackageKind getPackageKind()
	{
		return PackageKind.VIRTUAL;
	}
}
