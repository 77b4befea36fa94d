/*
 * Represents one source file: it holds a file scope, the path, a modification time stamp and a
 * lazily loaded list of include tokens. getTokens parses the file on first use through the
 * resource handler manager, passing the nearest ProjectUnitNode, and caches the result after
 * compressing each token's text. Serialized form is path, then time stamp, then children, and
 * reading restores them in that order before postProcess. Both the Java serialization hooks and
 * the ISerializable methods use that same format. decimate trims the children to declaration-level
 * nodes.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASFileScope;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.internal.project.FileSpecification;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Path;

public class FileNode extends BlockNode implements Serializable, ISerializable, IFileNode
{   
	private static final long serialVersionUID = 1L;
	
	protected String fPathName;
    /**
     * -1 means no time stamp has been set by setTimeStamp or by deserialization.
     */
    protected long fTimeStamp = -1L;
    protected IScopedNode fTemporaryEnclosingScope;
    
    /**
     * Null means tokens have not been loaded; getTokens treats null as the signal to parse, and
     * hasIncludes reports false for both null and empty.
     */
    protected List fIncludeTokens = null;
    
    public void setTokens(List tokens)
    {
    	// Every element must be an ASToken or the cast fails; each token's text is compressed
    	// before the list is kept, and the caller's list object itself is stored.
    	Iterator iter = tokens.iterator();
    	
    	while(iter.hasNext())
    	{
    		ASToken token = (ASToken)iter.next();
    		
    		token.compressText();
    	}
    	
    	fIncludeTokens = tokens;
    }
    
    public List getTokens()
    {
    	// Parsing happens only while the field is null; a loaded empty list is kept and not parsed
    	// again.
    	if(fIncludeTokens == null)
    	{
    		String path = getPath();
    		
    		try
    		{
	    		ProjectUnitNode node = (ProjectUnitNode)getAncestorOfType(Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode").asSubclass(IASNode.class));
	    		
	    		setTokens(CMFactoryInternal.getResourceHandlerManager().parseToASTokens(new FileSpecification(path), node).getIncludeTokens());
    		}
    		catch(ClassNotFoundException cnf)
    		{
    			throw new NoClassDefFoundError(cnf.getMessage());
    		}
    	}
    	
    	return fIncludeTokens;
    }
    
    public String getPath()
	{
        return fPathName;
    }
  
    public long getTimeStamp()
	{
        return fTimeStamp;
    }

    /**
     * Sets the last modification time.
     */
    public void setTimeStamp(long ts)
	{
        fTimeStamp = ts;
    }
    
    public IScopedNode getTemporaryEnclosingScope()
	{
    	return fTemporaryEnclosingScope;
    }
    
    public void setTemporaryEnclosingScope(IScopedNode scope)
	{
        fTemporaryEnclosingScope = scope;
    }  
    
    public String getPackageNameForFile()
    {
        // Requires CMFactory.hasLockObject() to hold, checked only when Java assertions are
        // enabled.
        assert CMFactory.hasLockObject();
        
        ProjectRootNode root = getProjectRoot();
        if (root != null && root instanceof ProjectRootNode) {
            // The package name is derived from this file's path by the project root; with no root
            // the result is the empty string.
            return ((ProjectRootNode) root).getPackageNameForFile(new Path(getPath()));
        }
        return ""; //$NON-NLS-1$
    }
    
    /**
     * Returns an array of all of the top level type 
     * definitions that are contained within this file.
     * 
     * @param allInFiles Also include definitions outside of a package declaration
     * @param includePrivate Return private defs
     * @return IDefinition[] All the definitions in the file
     */
    public IDefinition[] getAllTopLevelDefinitions(boolean allInFiles, boolean includePrivate)
    {
        // The results
        ArrayList mdResults = new ArrayList();
        
        // Get this FileNode's children
        IASNode[] kidNodes = getChildren();
        
        // If the children don't exist dump out
        if (kidNodes != null && kidNodes.length > 0)
        {
            // Otherwise loop through the kids
            for (int i = 0; i < kidNodes.length; i++)
            {
                // If this is a PackageNode
                if (kidNodes[i] instanceof IPackage)
                {
                    // Create the filter
                    ASDefinitionFilter mdFilter = ASDefinitionFilter.createImmediateMemberFilter((IPackage)kidNodes[i], ASDefinitionFilter.ClassificationValue.ALL, includePrivate);
                        
                    // Get the package's members
                    IDefinition mdTmp[] = ((IPackage)kidNodes[i]).getAllMembers(mdFilter);
                    
                    // Now add looper
                    for (int z = 0; z < mdTmp.length; z++)
                        mdResults.add(mdTmp[z]);
                }
                // This is *NOT* a package node?
                else if (allInFiles && kidNodes[i] instanceof IDefinition)
                    mdResults.add(kidNodes[i]);
            }
        }
        
        // A typed empty array gives an IDefinition[]: package members come in child order, and it
        // is empty when there are no children.
        return (IDefinition[])mdResults.toArray(new IDefinition[0]);
    }

    /**
     * Constructor.
     * 
     * @param pathName The full path name of the file this node represents.
     */
    public FileNode(String pathName)
    {
        // Every FileNode owns its own ASFileScope bound to itself.
        fScope      = new ASFileScope(this);
        fPathName   = pathName;
    }
    
	/**
	 * Constructor for reading a serialized file.
	 */
    public FileNode(ObjectInputStream anInputStream) throws Exception
	{
        // The scope is created before reading so it already exists when readObjectData reaches
        // postProcess.
        fScope = new ASFileScope(this);
        readObjectData(anInputStream);
    }
	
    public String[] getAdaptableAttributes()
	{
    	String[] myAttributes =
		{
        	"file" //$NON-NLS-1$
    	};
    	
    	// Adds "file" to the attributes inherited from the parent class.
    	return combineAttributes(super.getAdaptableAttributes(), myAttributes);
    }
    
    public String getAdaptableAttribute(String attribute)
	{
    	if(attribute.equals("file")) //$NON-NLS-1$
    	{
    		String path = getPath();    		
    		String file;
    		
    		// Takes the later of '/' and '\', so mixed separators work: for "src/a\B.as" the
    		// indices are 3 and 5, giving "B.as". With neither separator, the whole path is
    		// returned.
    		int maxOfSlashAndBackSlash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    		
    		if(maxOfSlashAndBackSlash != -1)
    		{
    			file = path.substring(maxOfSlashAndBackSlash + 1);
    		}
    		else
    		{
    			file = path;
    		}
    		
    		return file;
    	}
    	
    	return super.getAdaptableAttribute(attribute);
    }
	
    public void writeObjectData( java.io.ObjectOutputStream anOutputStream )throws Exception
	{
        // readObjectData reads these in the same order, so both methods must change together.
        anOutputStream.writeUTF(fPathName);
        anOutputStream.writeLong(fTimeStamp);
        writeAllChildren(anOutputStream);
    }

    /**
     * These private hooks replace default field serialization with the custom format;
     * defaultWriteObject is not called.
     */
    private void writeObject( java.io.ObjectOutputStream anOutputStream )throws Exception
	{
    	writeObjectData(anOutputStream);
    }
   
    public void readObjectData( java.io.ObjectInputStream anInputStream )throws Exception
	{		
        fPathName = anInputStream.readUTF();
        fTimeStamp = anInputStream.readLong();  
    	readAllChildren(anInputStream);
        // Runs after all children are restored, so it sees the complete subtree.
        postProcess();
    }

    private void readObject( java.io.ObjectInputStream anInputStream )throws Exception
	{
        readObjectData(anInputStream);
    }

    public void decimate()
	{
        ArrayList newChildren = new ArrayList();
        int numChildren = getChildCount();
        
		for( int i = 0; i < numChildren; i ++ )
		{
            IASNode asNode = getChild(i);
            // Only these seven node kinds survive; other children are dropped before
            // super.decimate runs.
            if( asNode instanceof ClassNode 
              || asNode instanceof InterfaceNode 
               || asNode instanceof FunctionNode 
               || asNode instanceof PackageNode
               || asNode instanceof VariableNode
               || asNode instanceof ImportNode
               || asNode instanceof ModifiersNode)
			{
                newChildren.add(asNode);
            }
        }

        optimizeChildren(newChildren);    
        super.decimate();
    }

	public String toString()
    {
		return new StringBuffer().append(getNodeType()).append(": ").append(getPath()).toString();
    }    

	/**
	 * @return true when tokens of included files were read for this file
	 */
	public boolean hasIncludes()
	{
		// Does not trigger loading: it stays false until getTokens or setTokens has stored a
		// non-empty list.
		return fIncludeTokens != null && !fIncludeTokens.isEmpty();
	}
}
