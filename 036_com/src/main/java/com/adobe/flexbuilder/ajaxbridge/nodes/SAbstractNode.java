package com.adobe.flexbuilder.ajaxbridge.nodes;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * SAbstractNode The basic model of an element which is presented in a tree viewer
 * Contains some inner-logic related with tree 
 */
public abstract class SAbstractNode {
	private SAbstractNode[] children;
	private SAbstractNode parent;
	
	/**
	 * Object which is representation in resource or code model
	 */
	private Object source;
	
	/**
	 * bit field type
	 */
	private int type;
	
	/**
	 * Flags combine bitwise; composite values such as CLASS 0x416 contain LEAF 0x1, BRENCH 0x2 and
	 * VIRTUAL 0x4 bits, so predicates test that every bit of the mask is set.
	 */
	public final static int AS = 0x40;
	
	public final static int BRENCH = 0x2;
	/**
	 * CLASS 0x416 shares bits 0x10 and 0x4 with FUNCTION 0x215 and VARIABLE 0x115, so only the
	 * full-mask test in isClass tells them apart.
	 */
	public final static int CLASS = 0x416;
	public final static int FILE = 0x819;
	public final static int FOLDER = 0x100A;
	public final static int FUNCTION = 0x215;
	public final static int GETTER = 0x400;
	public final static int INHERITED = 0x20;
	public final static int LEAF = 0x1;
	public final static int MXML = 0x80;
	public final static int PHYSIC = 0x8;
	
	public final static int SETTER = 0x800;
	
	public final static int SYNTACTIC = 0x10;
	/**
	 * Not used by any shown predicate.
	 */
	public final static int THRESHOLD = 0xFFFFF;
	public final static int VARIABLE = 0x115;
	public final static int VIRTUAL = 0x4;
	public final static int WORKSPACE = 0x200A;
	
	/**
	 * Adds the AS or MXML flag when the node is a file with that extension
	 * @param node
	 */
	protected static void addExtensionFlag(SAbstractNode node)
	{
		// Only file nodes have an IFile source, so the cast below depends on this check.
		boolean isFileNode = node.isFile();
		if (isFileNode)
		{
			IFile file = (IFile)node.getSource();
			String extension = file.getFileExtension();
			// Files with no extension get neither flag.
			if (extension != null)
			{
				boolean isAs = extension.equalsIgnoreCase("as") ;
				boolean isMxml = extension.equalsIgnoreCase("mxml") ;
				if (isAs)
				{
					node.addFlag(AS);
				}
				if (isMxml)
				{
					node.addFlag(MXML);
				}
			}
		}
	}
	
	/**
	 * rule according IDefinition types
	 * @param source object is source
	 * @return
	 */
	private static int translateIDefinitionType(IDefinition source)
	{
		// Definitions that are neither class, function nor variable get type 0, so every predicate
		// returns false for them.
		int ret = 0 ;
		
		boolean isClass = source instanceof IClassDefinition; 
		boolean isFunction = source instanceof IFunctionDefinition;
		boolean isVariable = source instanceof IVariableDefinition;
		
		// translating
		ret = 
			(isClass) ? CLASS:
				(isFunction) ? FUNCTION:
					(isVariable) ? VARIABLE:
						0;
		
		// common type
		return ret;
	}
	
	/**
	 * rule according IResources types
	 * @param source object is source
	 * @return
	 */
	private static int translateIResourceType(IResource source)
	{
		int ret = 0 ;
		switch (source.getType())
		{
			// Other resource kinds leave type 0; projects are treated as folders.
			case IResource.FILE:
				ret = FILE;
				break;
				
			case IResource.FOLDER:
			case IResource.PROJECT:
				ret = FOLDER;
				break;
				
			case IResource.ROOT:
				ret = WORKSPACE;
				break;
		}
		
		// common type
		return ret;
	}
	
	/**
	 * @param source
	 */
	protected SAbstractNode(IDefinition source) {
		this(source,translateIDefinitionType(source));
	}
	
	/**
	 * @param source
	 */
	protected SAbstractNode(IResource source) {
		this(source,translateIResourceType(source));
	}
	
	/**
	 * @param source
	 * @param type
	 */
	protected SAbstractNode(Object source, int type) {
		this(source,type,null,null);
	}
	
	/**
	 * @param source
	 * @param type
	 * @param parent
	 * @param children
	 */
	protected SAbstractNode(Object source, 
							int type, 
							SAbstractNode parent, 
							SAbstractNode[] children) {
		this.source = source;
		this.type = type;
		this.parent = parent;
		// Children passed here are only returned by the base getChildren; subclasses that override
		// it build fresh arrays on every call.
		this.children = children;
	}
	
	public void addFlag(int flag)
	{
		// Flags are only ever added, never cleared.
		type |= flag;		
	}
	
	/**
	 * Returns the collection of present SAbstractNode
	 * @return
	 */
	public SAbstractNode[] getChildren()
	{
		return children;
	}
	
	/**
	 * Returns the full path of source object in OS specific format 
	 * @return
	 */
	public abstract IPath getFullPath();
	
	/**
	 * Returns the string object's presentation in viewer
	 * @return
	 */
	public abstract String getName();
	
	/**
	 * Returns the parent of present node
	 * @return
	 */
	public SAbstractNode getParent()
	{
		return parent;
	}
	
	/**
	 * Returns the path of source object relative to its project 
	 * @return
	 */
	public abstract IPath getProjectRelativePath();
	
	/**
	 * Returns the most common object
	 * @return
	 */
	public Object getSource()
	{
		return source;
	}
	
	public int getType()
	{
		return type;
	}
	
	@Override
	public int hashCode() {
		int ret = 0;
		// Nodes without a project-relative path all hash to 0.
		IPath path = getProjectRelativePath();
		if (path != null)
		{
			ret = path.toString().hashCode();
		}
		return ret;
	}
	
	public boolean isAS()
	{
		boolean ret = false ;
		// Requires every bit of the mask, so a node with only LEAF set is not a file although FILE
		// contains LEAF.
		if ((type & AS) == AS) ret = true;
		return ret;
	}
	
	public boolean isBrench()
	{
		boolean ret = false ;
		if ((type & BRENCH) == BRENCH) ret = true;
		return ret;
	}
	
	public boolean isClass()
	{
		boolean ret = false ;
		if ((type & CLASS) == CLASS) ret = true;
		return ret;
	}
	
	public boolean isFile()
	{
		boolean ret = false ;
		if ((type & FILE) == FILE) ret = true;
		return ret;
	}
	
	public boolean isFolder()
	{
		boolean ret = false ;
		if ((type & FOLDER) == FOLDER) ret = true;
		return ret;
	}
	
	public boolean isFunction()
	{
		boolean ret = false ;
		if ((type & FUNCTION) == FUNCTION) ret = true;
		return ret;
	}
	
	public boolean isGetter()
	{
		boolean ret = false ;
		if ((type & GETTER) == GETTER && !isClass()) ret = true;
		return ret;
	}

	public boolean isInherited() {
		boolean ret = false ;
		if ((type & INHERITED) == INHERITED) ret = true;
		return ret;
	}
	
	public boolean isLeaf()
	{
		boolean ret = false ;
		if ((type & LEAF) == LEAF) ret = true;
		return ret;
	}
	
	public boolean isMXML()
	{
		boolean ret = false ;
		if ((type & MXML) == MXML) ret = true;
		return ret;
	}
	
	public boolean isPhysic()
	{
		boolean ret = false ;
		if ((type & PHYSIC) == PHYSIC) ret = true;
		return ret;
	}
	
	public boolean isSetter()
	{
		boolean ret = false ;
		if ((type & SETTER) == SETTER && !isFile()) ret = true;
		return ret;
	}
	
	public boolean isSyntactic()
	{
		boolean ret = false ;
		if ((type & SYNTACTIC) == SYNTACTIC) ret = true;
		return ret;
	}
	
	public boolean isVariable()
	{
		boolean ret = false ;
		if ((type & VARIABLE) == VARIABLE) ret = true;
		return ret;
	}
	
	public boolean isVirtual()
	{
		boolean ret = false ;
		if ((type & VIRTUAL) == VIRTUAL) ret = true;
		return ret;
	}
	
	public boolean isWorkspace()
	{
		boolean ret = false ;
		if ((type & WORKSPACE) == WORKSPACE) ret = true;
		return ret;
	}
	
	@Override
	public String toString() {
		return getName();
	}
}
