package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 
 * PackageNode represents a single package definition in AS source. There may be more than one of these in a single AS file.
 *
 */
public class PackageNode extends MemberedNode
	implements IPackage, ISerializable
{
	
	/**
	 * Constructor.
	 * @param nameNode The name of this package. A new package with an empty name can be created by passing in a
	 * zero-length ExpressionNode.
	 * @param packageKeyword The token for the package statement, if any
	 */
	public PackageNode(ExpressionNode nameNode, ASToken packageKeyword)
	{
		// The name node is kept as given; a zero-length expression yields an empty package name,
		// while a null one makes getName return "" and the name positions -1.
		fNameNode = nameNode;
		fContentsNode = new BlockNode();
		
		// Without a package keyword both keyword offsets are -1, which is what
		// getPackageKeywordStart and getPackageKeywordEnd report.
		if (packageKeyword != null)
		{
			fHasPackageKeyword = true;
			fPackageKeywordStart = packageKeyword.getLocation().getStart();
			fPackageKeywordEnd = packageKeyword.getLocation().getEnd();
		}
		else
		{
			fHasPackageKeyword = false;
			fPackageKeywordEnd = fPackageKeywordStart = -1;
		}
	}
	
	/**
	 * Fields get their no-keyword defaults first; the stream restores only the name, its span and
	 * the contents, so the keyword flag and offsets stay unset after a cache read.
	 */
	public PackageNode(ObjectInputStream anInputStream) throws Exception
	{
		fNameNode = null;
		fContentsNode = new BlockNode(); 
		fHasPackageKeyword = false;
		fPackageKeywordEnd = fPackageKeywordStart = -1;

		readObjectData(anInputStream);
	}
	
	/**
	 * @return 2, for name and contents nodes.
	 */
	protected int getInitialChildCount() { return 2; }

	/**
	 * @see NodeBase#setChildren
	 */
	protected void setChildren()
	{
		// Children are added name first, then contents.
		addChildInOrder(fNameNode);
		addChildInOrder(fContentsNode);
	}
	
	/**
	 * 
	 * @see NodeBase#getLabelForChild
	 */
	protected String getLabelForChild(IASNode child)
	{
		if (child == fNameNode)
			return "Name"; // $NON-NLS-1$
		
		return super.getLabelForChild(child);
	}
	
	/**
	 * For MXML, if package name is ___MXML_COMPONENT_PKG___, we have to update it
	 * to the real package name.  This should only happen to MXML files.
	 */
	public void resolveComponentPackageName()
	{
		final String packageName = getPackageName();
		// Only the MXML placeholder package name is rewritten; any other name leaves the node
		// untouched.
		if (!packageName.equals("___MXML_COMPONENT_PKG___")) //$NON-NLS-1$
			return;
		
		// The FileNode class is looked up once and kept in a static field shared by all package
		// nodes.
		if (fileNodeClass == null)
		{
			try
			{
				fileNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.FileNode" );
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError( e.getMessage() );
			}
		}
		// Outside a FileNode nothing is changed and the placeholder name stays.
		final FileNode fileNode = (FileNode)this.getAncestorOfType(fileNodeClass);
		if (fileNode != null)
		{
			final String componentPackageName = fileNode.getPackageNameForFile();
			// The new identifier keeps the old start but is given a zero-width span, because the
			// real package name never appears in the source text.
			final int start = fNameNode.getStart();
			fNameNode = new IdentifierNode(componentPackageName);
			fNameNode.span(start, start, -1);
		}
	}
	
	/**
	 * @see NodeBase#populateScope
	 */
	protected void populateScope(ASScope scope)
	{
		fContentsNode.populateScope(scope);
	}
	
	/**
	 * @return The name as a string.
	 */
	public String getName() 
	{ 
		// A missing name node reads as the empty name rather than null, so callers can compare it
		// without a null check.
		return fNameNode != null ? fNameNode.getNameString() : ""; // $NON-NLS-1$
	}
	
	/**
	 * @return true if there was a package keyword token for this node.
	 */
	public boolean hasPackageKeyword() { return fHasPackageKeyword; }
	
	/**
	 * @return the start of the package keyword, or -1 if there was none.
	 */
	public int getPackageKeywordStart() { return fPackageKeywordStart; }
	
	/**
	 * @return the end of the package keyword, or -1 if there was none.
	 */
	public int getPackageKeywordEnd() { return fPackageKeywordEnd; }
	
	/**
	 * @return the start of the name node, or -1 if there is no name node.
	 */
	public int getNameStart()
	{
		return fNameNode != null ? fNameNode.getStart() : -1;
	}
	
	/**
	 * @return the end of the name node, or -1 if there is no name node.
	 */
	public int getNameEnd()
	{
		return fNameNode != null ? fNameNode.getEnd() : -1;
	}
	
	/**
	 * @return The name expression node, which will be either an identifier or a series of dots/identifiers.
	 */
	public ExpressionNode getNameNode()
	{
		return fNameNode;
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.definitions.IDefinition#getQualifiedName
	 */
	public String getQualifiedName()
	{
		assert CMFactory.hasLockObject();
		
		return getName();
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.definitions.IDefinition#getShortName
	 */
	public String getShortName()
	{
		return getName();
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.definitions.IPackage#getPackageName
	 */
	public String getPackageName()
	{
		assert CMFactory.hasLockObject();
		
		return getName();
	}
	
	/**
	 * @see IModified#hasModifier
	 */
	public boolean hasModifier(String modifier)
	{
		// A package cannot have modifiers.
		return false;
	}

	/**
	 * @see IDefinition#isImplicit
	 */
	public boolean isImplicit()
	{
		assert CMFactory.hasLockObject();
		
		// A package cannot be implicit (even if it has an empty name).
		return false;
	}

	/**
	 * @see com.adobe.flexbuilder.codemodel.definitions.IModified#getMetaAttributes
	 */
	public IMetaAttributes getMetaAttributes()
	{
		return null;
	}
	
	/**
	 * @see IAdaptable
	 */
	public String[] getAdaptableAttributes()
	{
		final String[] attributes = {"name"}; // $NON-NLS-1$
		return NodeBase.combineAttributes( super.getAdaptableAttributes(), attributes );
	}
	
	/**
	 * @see IAdaptable
	 */
	public String getAdaptableAttribute(String attribute)
	{
		// This is a reference comparison; it only matches when the caller passes the same interned
		// "name" literal.
		if (attribute == "name") // $NON-NLS-1$
			return getName();
		else
			return super.getAdaptableAttribute(attribute);
	}
	
	/**
	 * @see NodeBase#getAllImports
	 */
	public void getAllImports(ArrayList imports)
	{
		final String pkgName = getName();
		// A named package adds "name." as an import prefix; an empty or "*" name adds "*" instead.
		if (pkgName.compareTo("*") != 0 && pkgName.length() != 0)
		{
			imports.add(getName() + "." ); // $NON-NLS-1$
		}
		else
		{
			imports.add("*"); // $NON-NLS-1$
		}
		super.getAllImports(imports);
	}

	/**
	 * Write the data for this node such that we can reconstruct the object 
	 * on read.
	 * @see ISerializable
	 */
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		// The order written here (name, start, end, contents) must match readObjectData exactly.
		anOutputStream.writeUTF(getName());
		anOutputStream.writeInt(getNameStart());
		anOutputStream.writeInt(getNameEnd());
		fContentsNode.writeAllChildren(anOutputStream);
	}

	/**	
	 * Read the data for this node such that we can reconstruct the object 
	 * on read.
	 * @see ISerializable
	 */		
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		// The name always comes back as a single IdentifierNode, even if it was a dotted
		// expression when written.
		fNameNode = new IdentifierNode(anInputStream.readUTF());
		int nameStart = anInputStream.readInt();
		int nameEnd = anInputStream.readInt();
		fNameNode.span(nameStart, nameEnd, -1); 
		
		fContentsNode.readAllChildren(anInputStream);
	}
	
	public String toString()
	{
		return this.getNodeType() + ": " + this.getName(); // $NON-NLS-1$
	}

	// => Protected data
	
	protected ExpressionNode fNameNode; ///< The node representing the name of the package (which could include dots)
	protected boolean fHasPackageKeyword; ///< Flag indicating whether or not there was a package keyword for this node
	protected int fPackageKeywordStart; ///< The start of the package keyword
	protected int fPackageKeywordEnd; ///< The end of the package keyword
	
	// => Class cache
	
	static Class fileNodeClass;

	public PackageKind getPackageKind()
	{
		return PackageKind.CONCRETE;
	}
}
