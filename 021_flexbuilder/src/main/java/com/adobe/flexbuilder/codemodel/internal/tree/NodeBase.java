package com.adobe.flexbuilder.codemodel.internal.tree;

import antlr.Token;

import com.adobe.flexbuilder.codemodel.common.ASModifier;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.INamespace;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTags;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.internal.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.internal.parsing.TokenBase;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.flex.compiler.constants.INamespaceConstants;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Base class of the nodes of the code model tree.
 * <p>
 * A node knows its offsets in the source (start, end and line; -1 while unknown), its parent and
 * its children. Children come in two groups. Nodes with a fixed structure (a function: keyword,
 * name, arguments, type, body) keep their parts in fields and list them in
 * {@link #setChildren()} with {@link #addChildInOrder(NodeBase)}; that list is built on first use
 * and rebuilt by {@link #normalize()}. Containers (blocks, argument lists) take their children
 * with {@link #addChild(NodeBase)}. The ordered parts come before the added children.
 * <p>
 * Once a file has been parsed, {@link #postProcess()} normalizes the whole tree and fills the
 * scopes with the definitions found in it.
 */
public abstract class NodeBase implements IASNode, ISerializable, IAdaptable
{
	protected static final IASNode[] emptyNodeArray = new IASNode[0];

	protected int fStart = -1;
	protected int fEnd = -1;
	protected int fLine = -1;

	private IASNode fParent;

	/**
	 * The parts listed by setChildren; null until first needed.
	 */
	private ArrayList<NodeBase> fOrderedChildren;

	/**
	 * The children added with addChild.
	 */
	private ArrayList<NodeBase> fAddedChildren;

	/**
	 * Children added only for the time of an operation (see addTemporaryChild); they are not
	 * saved with the node.
	 */
	private ArrayList<NodeBase> fTemporaryChildren;

	public NodeBase()
	{
	}

	//--------------------------------------------------------------------
	//
	// Offsets
	//
	//--------------------------------------------------------------------

	public int getStart()
	{
		return fStart;
	}

	public int getEnd()
	{
		return fEnd;
	}

	public int getLine()
	{
		return fLine;
	}

	public void setStart(int start)
	{
		fStart = start;
	}

	public void setEnd(int end)
	{
		fEnd = end;
	}

	public void setLine(int line)
	{
		fLine = line;
	}

	/**
	 * Definitions override this to include their metadata and comment.
	 */
	public int getSpanningStart()
	{
		return getStart();
	}

	private static int startOf(Token token)
	{
		if (token instanceof TokenBase && ((TokenBase)token).getLocation() != null)
		{
			return ((TokenBase)token).getLocation().getStart();
		}
		return -1;
	}

	private static int endOf(Token token)
	{
		if (token instanceof TokenBase && ((TokenBase)token).getLocation() != null)
		{
			return ((TokenBase)token).getLocation().getEnd();
		}
		return -1;
	}

	/**
	 * The node covers exactly the given token.
	 */
	public void span(Token token)
	{
		if (token != null)
		{
			fStart = startOf(token);
			fEnd = endOf(token);
			fLine = token.getLine();
		}
	}

	public void span(int start, int end, int line)
	{
		fStart = start;
		fEnd = end;
		fLine = line;
	}

	/**
	 * The node starts where the token starts (and on its line).
	 */
	public void startBefore(Token token)
	{
		if (token != null)
		{
			fStart = startOf(token);
			fLine = token.getLine();
		}
	}

	/**
	 * The node starts right after the token.
	 */
	public void startAfter(Token token)
	{
		if (token != null)
		{
			fStart = endOf(token);
			fLine = token.getLine();
		}
	}

	/**
	 * The node ends where the token starts.
	 */
	public void endBefore(Token token)
	{
		if (token != null)
		{
			fEnd = startOf(token);
		}
	}

	/**
	 * The node ends where the token ends.
	 */
	public void endAfter(Token token)
	{
		if (token != null)
		{
			fEnd = endOf(token);
		}
	}

	/**
	 * The start offset is exclusive and the end inclusive, so that an offset right after the
	 * node (where the caret is after typing its last character) is inside it.
	 */
	public boolean contains(int offset)
	{
		return fStart != -1 && fEnd != -1 && fStart < offset && offset <= fEnd;
	}

	//--------------------------------------------------------------------
	//
	// Parent and children
	//
	//--------------------------------------------------------------------

	public IASNode getParent()
	{
		return fParent;
	}

	public void setParent(IASNode parent)
	{
		fParent = parent;
	}

	/**
	 * @return the capacity to reserve for the ordered parts
	 */
	protected int getInitialChildCount()
	{
		return 2;
	}

	/**
	 * Lists the parts of a node with a fixed structure, with addChildInOrder, in source order.
	 * Containers leave this empty.
	 */
	protected void setChildren()
	{
	}

	/**
	 * Adds a part to the ordered children; null parts (optional parts that are absent) are
	 * skipped.
	 */
	protected void addChildInOrder(NodeBase child)
	{
		if (child != null)
		{
			fOrderedChildren.add(child);
			child.setParent(this);
		}
	}

	private void ensureOrderedChildren()
	{
		if (fOrderedChildren == null)
		{
			fOrderedChildren = new ArrayList<NodeBase>(Math.max(getInitialChildCount(), 0));
			setChildren();
		}
	}

	protected void addChild(NodeBase child)
	{
		if (child == null)
		{
			return;
		}
		if (fAddedChildren == null)
		{
			fAddedChildren = new ArrayList<NodeBase>();
		}
		fAddedChildren.add(child);
		child.setParent(this);
	}

	protected void removeChild(NodeBase child)
	{
		if (fAddedChildren != null)
		{
			fAddedChildren.remove(child);
		}
	}

	/**
	 * Removes the added children; the ordered parts stay.
	 */
	public void removeAllChildren()
	{
		fAddedChildren = null;
		fTemporaryChildren = null;
	}

	protected void addTemporaryChild(NodeBase child)
	{
		if (fTemporaryChildren == null)
		{
			fTemporaryChildren = new ArrayList<NodeBase>(1);
		}
		fTemporaryChildren.add(child);
		child.setParent(this);
	}

	protected void removeTemporaryChild(NodeBase child)
	{
		if (fTemporaryChildren != null)
		{
			fTemporaryChildren.remove(child);
			if (fTemporaryChildren.isEmpty())
			{
				fTemporaryChildren = null;
			}
		}
	}

	private List<NodeBase> allChildren()
	{
		ensureOrderedChildren();
		if (fAddedChildren == null && fTemporaryChildren == null)
		{
			return fOrderedChildren;
		}
		ArrayList<NodeBase> all = new ArrayList<NodeBase>(fOrderedChildren);
		if (fAddedChildren != null)
		{
			all.addAll(fAddedChildren);
		}
		if (fTemporaryChildren != null)
		{
			all.addAll(fTemporaryChildren);
		}
		return all;
	}

	public IASNode[] getChildren()
	{
		List<NodeBase> children = allChildren();
		if (children.isEmpty())
		{
			return emptyNodeArray;
		}
		return children.toArray(new IASNode[children.size()]);
	}

	public int getChildCount()
	{
		ensureOrderedChildren();
		int count = fOrderedChildren.size();
		if (fAddedChildren != null)
		{
			count += fAddedChildren.size();
		}
		if (fTemporaryChildren != null)
		{
			count += fTemporaryChildren.size();
		}
		return count;
	}

	public IASNode getChild(int index)
	{
		return getChildAsNodeBase(index);
	}

	public NodeBase getChildAsNodeBase(int index)
	{
		ensureOrderedChildren();
		if (index < fOrderedChildren.size())
		{
			return fOrderedChildren.get(index);
		}
		index -= fOrderedChildren.size();
		if (fAddedChildren != null)
		{
			if (index < fAddedChildren.size())
			{
				return fAddedChildren.get(index);
			}
			index -= fAddedChildren.size();
		}
		return fTemporaryChildren.get(index);
	}

	/**
	 * Keeps only the given nodes as added children (used to drop what is not needed once a file
	 * has been indexed).
	 */
	protected void optimizeChildren(ArrayList newChildren)
	{
		fAddedChildren = new ArrayList<NodeBase>(newChildren.size());
		for (int i = 0; i < newChildren.size(); i++)
		{
			NodeBase child = (NodeBase)newChildren.get(i);
			fAddedChildren.add(child);
			child.setParent(this);
		}
		fOrderedChildren = new ArrayList<NodeBase>(0);
	}

	public boolean isTerminal()
	{
		return getChildCount() == 0;
	}

	public IASNode getAncestorOfType(Class<? extends IASNode> type)
	{
		for (IASNode node = getParent(); node != null; node = node.getParent())
		{
			if (type.isInstance(node))
			{
				return node;
			}
		}
		return null;
	}

	public IASNode getContainingNode(int offset)
	{
		IASNode[] children = getChildren();
		for (int i = 0; i < children.length; i++)
		{
			IASNode child = children[i];
			if (child.getStart() <= offset && offset <= child.getEnd())
			{
				IASNode containing = child.getContainingNode(offset);
				return containing != null ? containing : child;
			}
		}
		return (getStart() <= offset && offset <= getEnd()) ? this : null;
	}

	public IASNode getSucceedingNode(int offset)
	{
		IASNode[] children = getChildren();
		for (int i = 0; i < children.length; i++)
		{
			IASNode child = children[i];
			if (child.getStart() >= offset)
			{
				return child;
			}
			if (child.getEnd() >= offset)
			{
				IASNode inner = child.getSucceedingNode(offset);
				if (inner != null)
				{
					return inner;
				}
			}
		}
		return null;
	}

	public IScopedNode getContainingScope()
	{
		return getScopeNode();
	}

	/**
	 * @return the innermost scoped node above this one
	 */
	public IScopedNode getScopeNode()
	{
		for (IASNode node = getParent(); node != null; node = node.getParent())
		{
			if (node instanceof IScopedNode)
			{
				return (IScopedNode)node;
			}
		}
		return null;
	}

	/**
	 * @return the root of the project tree this node is in, or null while it is detached
	 */
	public ProjectRootNode getProjectRoot()
	{
		return (ProjectRootNode)getAncestorOfType(ProjectRootNode.class);
	}

	/**
	 * @return the code model project this node belongs to, or null while it is detached
	 */
	public Project getProject()
	{
		ProjectRootNode root = getProjectRoot();
		return root != null ? root.getProject() : null;
	}

	/**
	 * @return the name of the package this node is declared in, "" outside any package
	 */
	public String getPackageName()
	{
		PackageNode packageNode = (PackageNode)getAncestorOfType(PackageNode.class);
		return packageNode != null ? packageNode.getName() : ""; //$NON-NLS-1$
	}

	/**
	 * @return a short name for the kind of node, such as "FunctionNode"
	 */
	public String getNodeType()
	{
		return getClass().getSimpleName();
	}

	/**
	 * @return the kinds of the nodes from the root down to this one, one per line
	 */
	public String getNodeStackTrace()
	{
		StringBuffer buffer = new StringBuffer();
		ArrayList<IASNode> path = new ArrayList<IASNode>();
		for (IASNode node = this; node != null; node = node.getParent())
		{
			path.add(0, node);
		}
		for (int i = 0; i < path.size(); i++)
		{
			IASNode node = path.get(i);
			buffer.append(node instanceof NodeBase ? ((NodeBase)node).getNodeType() : node.getClass().getSimpleName());
			buffer.append(" [").append(node.getStart()).append(", ").append(node.getEnd()).append("]\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return buffer.toString();
	}

	/**
	 * Adds the packages imported in the scopes around this node; blocks add their own imports
	 * and pass the call up.
	 */
	public void getAllImports(ArrayList importList)
	{
		IASNode parent = getParent();
		if (parent instanceof NodeBase)
		{
			((NodeBase)parent).getAllImports(importList);
		}
	}

	/**
	 * Adds the import nodes of the scopes around this node; blocks add their own imports and pass
	 * the call up.
	 */
	public void getAllImportNodes(ArrayList importList)
	{
		IASNode parent = getParent();
		if (parent instanceof NodeBase)
		{
			((NodeBase)parent).getAllImportNodes(importList);
		}
	}

	//--------------------------------------------------------------------
	//
	// Definition support (for the nodes that are definitions)
	//
	//--------------------------------------------------------------------

	/**
	 * @return the path of the file this node was read from, or null outside a file
	 */
	public String getContainingFilePath()
	{
		for (IASNode node = this; node != null; node = node.getParent())
		{
			if (node instanceof IFileNode)
				return ((IFileNode)node).getPath();
		}
		return null;
	}

	/**
	 * Nodes read from source come from their containing file.
	 */
	public String getContainingSourceFilePath()
	{
		return getContainingFilePath();
	}

	/**
	 * Definition nodes keep their namespace among their modifiers ("public", "private"...), as
	 * the tokenizer reads it; without one, a definition is internal.
	 */
	public String getNamespace()
	{
		if (this instanceof IDefinition)
		{
			IDefinition definition = (IDefinition)this;
			for (int i = 0; i < LANGUAGE_NAMESPACES.length; i++)
			{
				if (definition.hasModifier(LANGUAGE_NAMESPACES[i]))
					return LANGUAGE_NAMESPACES[i];
			}
		}
		return INamespaceConstants.internal_;
	}

	private static final String[] LANGUAGE_NAMESPACES = { INamespaceConstants.public_,
		INamespaceConstants.private_, INamespaceConstants.protected_, INamespaceConstants.internal_ };

	public boolean hasNamespace(String namespace)
	{
		return getNamespace().equals(namespace);
	}

	public boolean hasModifier(ASModifier modifier)
	{
		return this instanceof IDefinition && ((IDefinition)this).hasModifier(modifier.toString());
	}

	/**
	 * @return the declaration of the namespace this definition is in, found in the blocks
	 * around it; null for the language namespaces, which have no declaration
	 */
	public INamespace resolveNamespace()
	{
		String namespace = getNamespace();
		for (int i = 0; i < LANGUAGE_NAMESPACES.length; i++)
		{
			if (LANGUAGE_NAMESPACES[i].equals(namespace))
				return null;
		}
		for (IASNode node = getParent(); node != null; node = node.getParent())
		{
			IASNode[] children = node.getChildren();
			for (int i = 0; children != null && i < children.length; i++)
			{
				if (children[i] instanceof NamespaceNode && namespace.equals(((NamespaceNode)children[i]).getName()))
					return (NamespaceNode)children[i];
			}
		}
		return null;
	}

	/**
	 * The tokenizer of this tree keeps metadata as meta attributes (see getMetaAttributes); no
	 * tag objects are built for it.
	 */
	public IMetaTags getMetaTags()
	{
		return null;
	}

	/**
	 * @return the object as the given type, or null when it is not one (the project's indices
	 * may hold definitions of another kind than the nodes of this tree)
	 */
	protected static <T> T as(Object object, Class<T> type)
	{
		return type.isInstance(object) ? type.cast(object) : null;
	}

	/**
	 * @return true when the nearest definition around this node is of the given type
	 */
	protected boolean isDirectlyInside(Class<?> type)
	{
		for (IASNode node = getParent(); node != null; node = node.getParent())
		{
			if (node instanceof IDefinition || node instanceof IFileNode)
				return type.isInstance(node);
		}
		return false;
	}

	//--------------------------------------------------------------------
	//
	// Tree processing
	//
	//--------------------------------------------------------------------

	/**
	 * Rebuilds the ordered parts from the node's fields and normalizes the children, so that the
	 * tree's parent links and child lists match the fields again.
	 */
	protected void normalize()
	{
		fOrderedChildren = null;
		ensureOrderedChildren();
		List<NodeBase> children = allChildren();
		for (int i = 0; i < children.size(); i++)
		{
			NodeBase child = children.get(i);
			child.setParent(this);
			child.normalize();
		}
	}

	/**
	 * Recreates, after the tree was read back from the cache, what is not saved with it.
	 */
	protected void fixUpNodes()
	{
		List<NodeBase> children = allChildren();
		for (int i = 0; i < children.size(); i++)
		{
			children.get(i).fixUpNodes();
		}
	}

	/**
	 * Adds the definitions of this node and its children to the scope. Scoped nodes give their
	 * children their own scope.
	 */
	protected void populateScope(ASScope scope)
	{
		List<NodeBase> children = allChildren();
		for (int i = 0; i < children.size(); i++)
		{
			children.get(i).populateScope(scope);
		}
	}

	/**
	 * Finishes a tree that was just built or read: normalizes it, fixes it up and fills the
	 * scopes.
	 */
	public void postProcess()
	{
		normalize();
		fixUpNodes();
		populateScope(null);
	}

	/**
	 * Drops what is only needed while a file is edited; by default the children are decimated.
	 */
	protected void decimate()
	{
		List<NodeBase> children = allChildren();
		for (int i = 0; i < children.size(); i++)
		{
			children.get(i).decimate();
		}
	}

	//--------------------------------------------------------------------
	//
	// IAdaptable
	//
	//--------------------------------------------------------------------

	/**
	 * A definition node adapts to a link to itself.
	 */
	public Object getAdapter(Class adapter)
	{
		if (adapter == IDefinitionLink.class && this instanceof IDefinition)
		{
			return DefinitionLinkFactory.createLink((IDefinition)this);
		}
		if (adapter.isInstance(this))
		{
			return this;
		}
		return null;
	}

	//--------------------------------------------------------------------
	//
	// IAdaptableNode
	//
	//--------------------------------------------------------------------

	public String getAdaptableName()
	{
		return getNodeType();
	}

	public IAdaptableNode[] getAdaptableChildren()
	{
		return getChildren();
	}

	public String[] getAdaptableAttributes()
	{
		return new String[] { "start", "end", "line" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getAdaptableAttribute(String attribute)
	{
		if ("start".equals(attribute)) //$NON-NLS-1$
		{
			return String.valueOf(getStart());
		}
		if ("end".equals(attribute)) //$NON-NLS-1$
		{
			return String.valueOf(getEnd());
		}
		if ("line".equals(attribute)) //$NON-NLS-1$
		{
			return String.valueOf(getLine());
		}
		return null;
	}

	/**
	 * @return the label under which a child shows in the adapted tree; subclasses name their parts
	 */
	protected String getLabelForChild(IASNode child)
	{
		return null;
	}

	/**
	 * @return the two attribute lists joined, the first one first
	 */
	public static String[] combineAttributes(String[] first, String[] second)
	{
		String[] result = new String[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	//--------------------------------------------------------------------
	//
	// Serialization
	//
	//--------------------------------------------------------------------

	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		anOutputStream.writeInt(fStart);
		anOutputStream.writeInt(fEnd);
		anOutputStream.writeInt(fLine);
	}

	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		fStart = anInputStream.readInt();
		fEnd = anInputStream.readInt();
		fLine = anInputStream.readInt();
	}

	/**
	 * Writes the added children that can be serialized: their count, then for each its class
	 * name and its data.
	 */
	protected void writeAllChildren(ObjectOutputStream anOutputStream) throws Exception
	{
		writeChildren(ISerializable.class, anOutputStream);
	}

	/**
	 * Writes the added children of the given type, as writeAllChildren does.
	 */
	protected void writeChildren(Class type, ObjectOutputStream anOutputStream) throws Exception
	{
		ArrayList<NodeBase> written = new ArrayList<NodeBase>();
		if (fAddedChildren != null)
		{
			for (int i = 0; i < fAddedChildren.size(); i++)
			{
				NodeBase child = fAddedChildren.get(i);
				if (type.isInstance(child) && child instanceof ISerializable)
				{
					written.add(child);
				}
			}
		}
		anOutputStream.writeInt(written.size());
		for (int i = 0; i < written.size(); i++)
		{
			NodeBase child = written.get(i);
			anOutputStream.writeUTF(child.getClass().getName());
			child.writeObjectData(anOutputStream);
		}
	}

	/**
	 * Reads back children written by writeAllChildren; each is rebuilt with its constructor
	 * taking an ObjectInputStream.
	 */
	protected void readAllChildren(ObjectInputStream anInputStream) throws Exception
	{
		readChildren(ISerializable.class, anInputStream);
	}

	/**
	 * Reads back children written by writeChildren and adds them.
	 */
	protected void readChildren(Class type, ObjectInputStream anInputStream) throws Exception
	{
		int count = anInputStream.readInt();
		for (int i = 0; i < count; i++)
		{
			String className = anInputStream.readUTF();
			Class<?> childClass = Class.forName(className);
			Constructor<?> constructor = childClass.getConstructor(new Class[] { ObjectInputStream.class });
			NodeBase child = (NodeBase)constructor.newInstance(new Object[] { anInputStream });
			addChild(child);
		}
	}
}
