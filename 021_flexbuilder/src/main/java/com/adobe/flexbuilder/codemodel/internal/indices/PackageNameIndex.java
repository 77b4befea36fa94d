package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.project.INodeAddEvent;
import com.adobe.flexbuilder.codemodel.project.INodeDeleteEvent;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.util.HashMap;

/**
 * A file index that maps package names to package objects.  
 * 
 * Created via PackageNameIndexFactory.
 */
public class PackageNameIndex extends BaseFileIndex implements IPackageNameIndex 
{
    /**
     * Constructs an <code>IPackageNameIndex</code> object that
     * maps fully qualified package names to IPackage instances. 
     */
    public PackageNameIndex()
    {
        this.reset();
    }
    
    protected void reset()
    {
        fTypeNodes = new HashMap();
        fFirstPrefixTypeNodes = new HashMap();
    }
    
    public String getIndexID() 
    {
        return "packageName";
    }
    
	public void afterNodeAdd(INodeAddEvent event)
	{		
		IASNode fileNode = event.getBaseNode();
		// A null base node is treated as a file with no children, so nothing is added.
		IASNode[] children = fileNode != null ? fileNode.getChildren() : new IASNode[0];
		
		for (int node = 0; node < children.length; node++)
		{
			if (children[node] instanceof IPackage)
			{
				String packageName = ((IPackage)children[node]).getName();
				IPackage currentPackage = (IPackage)children[node];
				this.addPackage(currentPackage);
				
				// The empty or default package gets no type entries; addPackage above also ignores
				// it.
				if (packageName != null && packageName.length() > 0)
				{
				    // Get only the immediate type members of the package node,
				    // so that contents of nested packages are not added again.
				    ASDefinitionFilter filter = 
				        ASDefinitionFilter.createImmediateMemberFilter(
				                currentPackage, 
				                ASDefinitionFilter.ClassificationValue.ALL, 
				                true);
				
				    IDefinition[] types = currentPackage.getAllMembers(filter);
	                
	                for (int i = 0; i < types.length; i++)
	                {
	                    this.addTypeToPackage(types[i], packageName);
	                }
				}
			}
		}
	}
	
	public void beforeNodeDelete(INodeDeleteEvent event)
	{
		IASNode fileNode = event.getBaseNode();
		// Unlike afterNodeAdd, this method does not check for a null base node.
		IASNode[] children = fileNode.getChildren();
		
		for (int node = 0; node < children.length; node++)
		{
			if (children[node] instanceof IPackage)
			{
				String packageName = ((IPackage)children[node]).getName();
				IPackage currentPackage = (IPackage)children[node];
				
				if (packageName != null && packageName.length() > 0)
				{
				    // Get only the immediate type members of the package node,
				    // so that contents of nested packages are not deleted again.
				    ASDefinitionFilter filter = 
				         ASDefinitionFilter.createImmediateMemberFilter(
				                 currentPackage, 
				                 ASDefinitionFilter.ClassificationValue.ALL, 
				                 true);
				
				     IDefinition[] types = currentPackage.getAllMembers(filter);
	                
	                for (int i = 0; i < types.length; i++)
	                {
	                    // Types are removed before deletePackage so that the isEmpty checks it
	                    // makes see the package without its types.
	                    this.deleteTypeFromPackage(types[i], packageName);
	                }
				}
				
				this.deletePackage(currentPackage);
			}
		}
	}
	
	/**
	 * Releases all the data referenced by the index.
	 */
	public void beforeReset()
	{
	    this.reset();
	}
	
	/**
	 * Build a package node prefix array from the supplied
	 * package name. 
	 * 
	 * For the package name monty.python.flyingcircus,
	 * this method will return the array:
	 * 
	 * {monty, monty.python, monty.python.flyingcircus}
	 * 
	 * @param packageName The package name to be turned into a prefix.
	 */
    protected String[] getPrefixes(String packageName)
    {
        // For a name like "a.b.c", split gives {a, b, c}, and the loop rebuilds {a, a.b, a.b.c},
        // from the outermost package to the innermost.
        String[] parts = packageName.split("\\.");
        String[] prefixes = new String[parts.length];
        
        for (int i = 0; i < parts.length; i++)
        {
            StringBuffer prefix = new StringBuffer();
            
            for (int j = 0; j < i; j++)
            {
                prefix.append(parts[j]);
                prefix.append(".");
            }
            
            prefix.append(parts[i]);
            prefixes[i] = prefix.toString();
        }
        
        return prefixes;
    }
	
	/**
	 * Add the contents of the supplied package to the
	 * tree.
	 * @param pkg An IPackage object.
	 */
	protected void addPackage(IPackage pkg)
	{
    	PackageTypesNode lastPackageNode = null;
	    // The "*" package is treated as the empty name and is never added to the tree.
	    String packageName = pkg.getName().equals("*") 
	            ? "" : pkg.getName();

        if (!packageName.equals(""))
        {
            String[] prefixes = this.getPrefixes(packageName);
            
            for (int i = 0; i < prefixes.length; i++)
            {
                PackageTypesNode packageNode = 
                    (PackageTypesNode) fTypeNodes.get(prefixes[i]);
                
                // Only a newly created node is linked under its parent, so adding the same package
                // again does not attach a child twice.
                if (packageNode == null)
                {
                    packageNode = new PackageTypesNode(prefixes[i]);
                    fTypeNodes.put(prefixes[i], packageNode);
                    
                    // Only top-level nodes such as "mx" go into fFirstPrefixTypeNodes; that map is
                    // what getAllFirstPrefixes returns.
                    if (i == 0)
                    {
                        fFirstPrefixTypeNodes.put(prefixes[i], packageNode);
                    }
                    
                    if (lastPackageNode != null)
                    {
                        lastPackageNode.addType(packageNode);
                    }
                }
                
                lastPackageNode = packageNode;
            }
            
            // The source package is recorded on the innermost node, which keeps that node
            // non-empty until it is removed.
            lastPackageNode.addPackageNode(pkg);
        }
	}
	
	/**
	 * Delete the contents of the supplied package from the
	 * tree.
	 * @param pkg An IPackage object.
	 */
	protected void deletePackage(IPackage pkg)
	{
	    PackageTypesNode packageNode;
	    PackageTypesNode currentPackageNode;
	    
	    String packageName = pkg.getName().equals("*") 
            ? "" : pkg.getName();

        if (!packageName.equals(""))
        {
            packageNode = (PackageTypesNode) fTypeNodes.get(packageName);
            
            if (packageNode != null)
            {
                packageNode.removePackageNode(pkg);
            }
            
            int i;
            PackageTypesNode lastPackageNode = null;
            String[] prefixes = this.getPrefixes(packageName);
            
            // The walk runs from the innermost prefix outward, pruning each node that becomes
            // empty and stopping at the first one that still has contents.
            for (i = prefixes.length - 1; i >= 0; i--)
            {
                currentPackageNode = 
                    (PackageTypesNode) fTypeNodes.get(prefixes[i]);
                
                if (currentPackageNode == null)
                {
                    // A missing prefix node means this part of the tree was never built or is
                    // already gone, so there is nothing further to prune.
                    return;
                }
                
                if (lastPackageNode != null)
                {
                    // The child that was just pruned is detached from its parent before the parent
                    // is checked for emptiness.
                    currentPackageNode.removeType(lastPackageNode);
                }
                
                if (currentPackageNode.isEmpty())
                {
                    lastPackageNode = currentPackageNode;
                    fTypeNodes.remove(prefixes[i]);
                    
                    if (i == 0)
                    {
                        fFirstPrefixTypeNodes.remove(prefixes[i]);
                    }
                }
                else
                {
                    break;
                }
            }
        }
	}
		
	/**
	 * Add a type to the package tree.
	 * @param packageName The name of the package this type
	 *        is contained in.
	 * @param typeNode The definition which represents the
	 *        type being added.
	 */
	protected void addTypeToPackage(IDefinition typeNode, String packageName)
	{
        IMetaAttributes metaAttributes = typeNode.getMetaAttributes();
        
        if (metaAttributes != null)
        {
            IMetaAttribute metaAttribute = 
                metaAttributes.getFirstMetaAttributeByName("ExcludeClass");
            if (metaAttribute != null)
            {
                // Types marked with ExcludeClass metadata are left out of the package tree.
                return;
            }
        }

        PackageTypesNode packageNode = 
            (PackageTypesNode) fTypeNodes.get(packageName);
        
        // A node created here is not linked to any parent and is not placed in
        // fFirstPrefixTypeNodes; the earlier addPackage call normally creates it first.
        if (packageNode == null)
        {
            packageNode = new PackageTypesNode(packageName);
        }
        
        packageNode.addType(typeNode);
        fTypeNodes.put(packageName, packageNode);
	}
	
	/**
	 * Delete a type from the package tree.
	 * @param packageName The name of the package this type
	 *        is contained in.
	 * @param typeNode The definition which represents the
	 *        type being deleted.
	 */
	protected void deleteTypeFromPackage(IDefinition typeNode, String packageName)
	{
	    PackageTypesNode packageNode = (PackageTypesNode) fTypeNodes.get(packageName);
	    
	    if (packageNode != null)
	    {
	        packageNode.removeType(typeNode);
	    }
	}
	
	/**
	 * Get a package node given its fully qualified name. 
	 * @param packageName The name of the package required.
	 * @return An IPackage which was found in a source file
	 * 		   contained within the project which contains
	 * 		   the index.
	 */
    public IPackage getByQualifiedName(String packageName)
    {
        assert CMFactory.hasLockObject();
        // Intermediate prefixes such as "mx" also resolve here, because every prefix gets its own
        // node.
        return (IPackage) fTypeNodes.get(packageName);
    }

    /**
     * @return The first prefixes of all the package nodes.
     */    
    public String[] getAllFirstPrefixes()
    {
        assert CMFactory.hasLockObject();
        return (String[]) fFirstPrefixTypeNodes.keySet().toArray(new String[0]);
    }
    
    
	
	/**
	 * A hash map with a tree structure of all the packages & types,
	 * maps package names and prefixes to nodes in the tree.
	 */
	protected HashMap fTypeNodes;

	/**
	 * A hash map with a tree structure of the first nodes in 
	 * a package hierarchy.
	 * 
	 * e.g. if packages mx.core.Application, mx.core and mx.containers
	 * exist, then this map will contain an entry 'mx'
	 */
	protected HashMap fFirstPrefixTypeNodes;
}
