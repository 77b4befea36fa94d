package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocCommentRef;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A class representing a variable in the parse tree
 */
public class VariableNode
	extends NodeBase
	implements IVariable, ISerializable, ITypedNode
{
	/** Meta-attributes */
	MetaAttributesNode fAttributesNode;
	
	/** Modifiers */
	protected ModifiersNode fModifiersNode;
	
	/** Our name node */
	protected IdentifierNode fNameNode;
	
	/** True if there is a declared type and it has a operator */
	protected boolean fHasTypeOperator;

	/** The starting location of our optional type operator */
	protected int fTypeOperatorStart;

	/** The ending location of our optional type operator */
	protected int fTypeOperatorEnd;

	/** Our optional variable type */
	protected ExpressionNode fTypeNode;
	
	/** True if this variable has an equals operator */
	protected boolean fHasEqualsOperator;
	
	/** The starting location of our optional equals operator */
	protected int fEqualsOperatorStart;

	/** The ending location of our optional equals operator */
	protected int fEqualsOperatorEnd;
	
	/** The expression assigned to this variable */
	protected ExpressionNode fAssignedValueNode;
	
	/**
	 * Initialize our defaults
	 * @param nameNode the node for our name
	 */	
	protected void Init(IdentifierNode nameNode)
	{
		// -1 marks an operator position as absent; the matching has-operator flags stay false
		// until a setter sees a token.
		fAttributesNode = null;		
		fNameNode = nameNode;
		fHasTypeOperator = false;
		fTypeOperatorEnd = -1;
		fTypeOperatorStart = -1;
		fTypeNode = null;
		fHasEqualsOperator = false;
		fEqualsOperatorEnd = -1;
		fEqualsOperatorStart = -1;
		fAssignedValueNode = null;
	}
	
	/**
	 * constructor
	 * @param anInputStream the stream to read data in
	 */
	public VariableNode(ObjectInputStream anInputStream)
		throws IOException
	{
		// Fields are reset before the stream fills in the name, type, attributes and modifiers.
		Init(null);
		readObjectData(anInputStream);
	}
	
	/**
	 * Initializing constructor
	 * @param nameNode the node for our name
	 */
	public VariableNode(IdentifierNode nameNode)
	{
		Init (nameNode);
	}
	
	/**
	 * Initializing constructor
	 * @param nameNode the node for our name
	 * @param typeNode our type
	 */
	public VariableNode(IdentifierNode nameNode, IdentifierNode typeNode)
	{
		Init(nameNode);
		// This overrides the null type set by Init.
		fTypeNode = typeNode;
	}
	
	
	/**
	 * Set our meta-attributes
	 * @param attributesNode the said attributes node
	 */
	public void setMetaAttributes(MetaAttributesNode attributesNode)
	{
		fAttributesNode = attributesNode;
	}
	
	/**
	 * Set our modifiers
	 * @param modifiersNode our modifiers
	 */
	public void setModifiers(ModifiersNode modifiersNode)
	{
		fModifiersNode = modifiersNode;
	}
	
	/**
	 * Sets the variable type.
	 * @param typeOperator The type operator before the variable type.
	 * @param variableType The variable type.
	 */
	public void setVariableType(ASToken typeOperator, ExpressionNode variableType)
	{
		// A null token leaves the flag and offsets as they were, but the type node is still
		// replaced. A type can therefore exist without an operator.
		if (typeOperator != null)
		{
			fHasTypeOperator = true;
			fTypeOperatorStart = typeOperator.getLocation().getStart();
			fTypeOperatorEnd = typeOperator.getLocation().getEnd();
		}
		fTypeNode = variableType;
	}
	
	/**
	 * Sets the assigned value.
	 * @param equalsOperator The '=' operator.
	 * @param value The assigned value.
	 */
	public void setAssignedValue(ASToken equalsOperator, ExpressionNode value)
	{
		// Same rule as setVariableType: the value is set even when no '=' token is given.
		if (equalsOperator != null)
		{
			fHasEqualsOperator = true;
			fEqualsOperatorStart = equalsOperator.getLocation().getStart();
			fEqualsOperatorEnd = equalsOperator.getLocation().getEnd();
		}
		fAssignedValueNode = value;
	}


	/**
	 * @return the default number of children
	 */
	protected int getInitialChildCount()
	{
		// The three slots match the name, type and value children added in setChildren. Meta
		// attributes and modifiers are not children.
		return 3;
	}

	/**
     * Set up our children
     */
	protected void setChildren()
	{
		// Name, type and value are added in a fixed order; null type or value nodes are passed on
		// as they are.
		addChildInOrder(fNameNode);
		addChildInOrder(fTypeNode);
		addChildInOrder(fAssignedValueNode);
	}
	
	/**
	 * @return a string name for this child
	 * @param child the said child, which must not be null
	 * @return the name
	 */
	protected String getLabelForChild(IASNode child)
	{
		if (child == fNameNode)
			return "Name";
		if (child == fTypeNode)
			return "Type";
		if (child == fAssignedValueNode)
			return "AssignedValue";
		return super.getLabelForChild(child);
	}

	/**
	 * Add appropriate symbols to the enclosing scope
	 * @param scope to which the symbols will be added
	 */
	protected void populateScope(ASScope scope)
	{
		// The variable is registered in the enclosing scope first, then the base class gets its
		// turn.
		scope.addDefinition(this);
		
		// things that have nested scopes, such as functions
		// and code blocks, will need to override this to add
		// a new nested scope to our definition and call their
		// super _before_ populating the new scope.
		super.populateScope(scope);
	}
	
	/**
	 * @return the unqualified (short) name of this element
	 */
	public String getName()
	{
		// Without a name node the name is an empty string and the offsets are -1.
		return fNameNode != null ? fNameNode.getText() : "";
	}
	
	/**
	 * @return the offset in the source file at which the start of the name is found
	 */
	public int getNameStart() 
	{
		return fNameNode != null ? fNameNode.getStart() : -1;
	}
	
	/**
	 * @return the offset in the source file at which the end of the name is found
	 */
	public int getNameEnd() 
	{
		return fNameNode != null ? fNameNode.getEnd() : -1;
	}
	
	/**
	 * Gets the node for the name for this element
	 * @return the node for the name for this element
	 */
	public ExpressionNode getNameNode()
	{
		return fNameNode;
	}
	
	/**
	 * @return true if this variable is a package-level variable
	 */
	protected boolean isPackageLevelVariable()
	{
		// A variable counts as package level only when its parent is a block directly inside a
		// package node.
		if (getParent() != null && getParent() instanceof BlockNode && 
			getParent().getParent() != null && getParent().getParent() instanceof PackageNode)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * @return the fully qualified name of this element
	 */
	public String getQualifiedName()
	{
		assert(CMFactory.hasLockObject());
		String qualifiedName = null;
		// Non-package variables, or a null result from the import target, fall back to the short
		// name.
		if (isPackageLevelVariable())
		{
			ASImportTarget importTarget = ASImportTarget.buildImportFromPackageName(getPackageName());
			qualifiedName = importTarget.getQualifiedName(getName());
		}
		if (qualifiedName == null)
			qualifiedName = getName();
		return qualifiedName;
	}
	
	/**
	 * @return the short name of this element
	 */
	public String getShortName()
	{
		return getName();
	}
	
	/**
	 * @return our application's root class, or null if there is none
	 */
	protected ClassNode getApplicationRootClass()
	{
		ProjectRootNode projectRoot = getProjectRoot();
		if (projectRoot != null)
		{
			IProject project = projectRoot.getProject();
			if (project != null)
			{
				Object applicationClass = project.getApplicationRoot();
				if (applicationClass instanceof ClassNode)
					return (ClassNode)applicationClass;
			}
		}
		return null;
	}

	/**
	 * Gets the variable type.
	 * @return the variable type.
	 */
	public String getVariableType()
	{
		// An untyped variable yields an empty string, which toString uses to omit the ":type"
		// suffix.
		return fTypeNode != null ? fTypeNode.getNameString() : "";
	}
	
	/**
	 * Returns true if this variable has a type operator.
	 * @return True if this variable has a type operator.
	 */
	public boolean hasTypeOperator()
	{
		return fHasTypeOperator;
	}
	
	/**
	 * Gets the starting location of the optional type operator.
	 * @return the starting location of the optional type operator.
	 */
	public int getTypeOperatorStart()
	{
		return fTypeOperatorStart;
	}
	
	/**
	 * Gets the ending location of our optional type operator.
	 * @return the ending location of the optional type operator.
	 */
	public int getTypeOperatorEnd()
	{
		return fTypeOperatorEnd;
	}
	
	/**
	 * Gets our optional type node.
	 * @return our optional type node.
	 */
	public ExpressionNode getTypeNode()
	{
		return fTypeNode;
	}
	
	/**
	 * Returns true if this variable has an equals operator.
	 * @return True if this variable has an equals operator.
	 */
	public boolean hasEqualsOperator()
	{
		return fHasEqualsOperator;
	}
	
	/**
	 * Gets the starting location of the optional equals operator.
	 * @return the starting location of the optional equals operator.
	 */
	public int getEqualsOperatorStart()
	{
		return fEqualsOperatorStart;
	}
	
	/**
	 * Gets the ending location of our optional equals operator.
	 * @return the ending location of the optional equals operator.
	 */
	public int getEqualsOperatorEnd()
	{
		return fEqualsOperatorEnd;
	}
	
	/**
	 * Gets the assigned value node, if there is one.
	 * @return the assigned value node, if there is one.
	 */
	public ExpressionNode getAssignedValueNode()
	{
		return fAssignedValueNode;
	}

	/**
	 * @return true if this element has the indicated modifier
	 * @param modifier the AS name of the modifier
	 */
	public boolean hasModifier(String modifier) 
	{
		return fModifiersNode != null ? fModifiersNode.hasModifier(modifier) : false;
	}

	/**
	 * @return true if this element is implicit in the source. This includes
	 * implicit members like 'this' and 'super'
	 */
	public boolean isImplicit() 
	{
		assert(CMFactory.hasLockObject());
		// Only the names this and super count as implicit.
		if ((getName().equals("this")) || (getName().equals("super")))
			return true;
		return false;
	}
	
	/**
	 * @return our children, wrapped as adaptable wrappers, or null if no children 
	 */
	public IAdaptableNode[] getAdaptableChildren()
	{
		IAdaptableNode[] children = super.getAdaptableChildren();
		if (fAttributesNode != null)
		{
			// Meta attributes are not a tree child, so they are put first in the adaptable list.
			// With one attribute node and two children, the result has three entries.
			IAdaptableNode[] allChildren = new IAdaptableNode[children.length + 1];
			allChildren[0] = fAttributesNode;
			for (int i = 0; i < children.length; ++i)
				allChildren[i+1] = children[i];
			children = allChildren;
		}
		return children;
	}
	
	/**
	 * @return a list of the attributes contained in the node
	 */
	public String[] getAdaptableAttributes() 
	{
		final String ourAttributes[] = 
		{
			"name",
			"type",
		};
		return NodeBase.combineAttributes(super.getAdaptableAttributes(), ourAttributes);
	}
	
	/**
	 * @return the value for the requested attribute
	 * @param attribute the name of the attribute
	 */
	public String getAdaptableAttribute(String attribute)
	{
		// These compare by identity, so they only match the interned literal strings "name" and
		// "type", like those returned by getAdaptableAttributes.
		if (attribute == "name")
			return getName();
		if (attribute == "type")
			return getVariableType();
		return super.getAdaptableAttribute(attribute); 
	}

	/**
	 * @return the resolved definition for the type
	 * @param cache a cache of definitionProvider
	 */
	public IType resolveVariableType(ASDefinitionCache cache)
	{
		assert(CMFactory.hasLockObject());
		// With no cache supplied, a fresh one is used just for this lookup.
		if (cache == null)
			cache = new ASDefinitionCache();
		if (fTypeNode != null)
		{
			IDefinition definition = fTypeNode.getDefinition(cache);
			// A definition that does not resolve to an IType yields null.
			if (definition instanceof IType)
				return (IType)definition;
		}
		return null;
	}

	/**
	 * @return the classification for the variable (local, member of interface or class, etc.)
	 */
	public VariableClassification getVariableClassification()
	{
        // This classifies by the parent of the enclosing scope node and assumes a scope node
        // exists. Anything not under a class, interface or package counts as LOCAL.
        IScopedNode scopedNode = getScopeNode();
        IASNode node = scopedNode;
        if (node.getParent() instanceof ClassNode)
            return VariableClassification.CLASS_MEMBER;
        if (node.getParent() instanceof InterfaceNode)
            return VariableClassification.INTERFACE_MEMBER;
        if (node.getParent() instanceof PackageNode)
            return VariableClassification.PACKAGE_MEMBER;
        
        return VariableClassification.LOCAL;
	}

	/**
	 * @return the meta attributes attached to this element, starting from its definition
	 */
	public IMetaAttributes getMetaAttributes()
	{
		assert(CMFactory.hasLockObject());
		return fAttributesNode;
	}

	/**
	 * @return the modifiers
	 */
	public ModifiersNode getModifiers()
	{
		return fModifiersNode;
	}
	
	/**
	 * Write our data to the stream
	 * @param anOutputStream the stream to write data to
	 */	
	public void writeObjectData(ObjectOutputStream anOutputStream)
		throws IOException
	{			
		// The field order here must match readObjectData exactly: name, start, end, type, then a
		// presence flag before each of attributes and modifiers. The operators and assigned value
		// are not written.
		anOutputStream.writeUTF(getName());
		anOutputStream.writeInt(getNameStart());
		anOutputStream.writeInt(getNameEnd());
		anOutputStream.writeUTF(getVariableType());

		anOutputStream.writeBoolean(fAttributesNode != null);
		if (fAttributesNode != null)
			fAttributesNode.writeObjectData(anOutputStream);

		anOutputStream.writeBoolean(fModifiersNode != null);
		if (fModifiersNode != null)
			fModifiersNode.writeObjectData(anOutputStream);
	}
	
	/**
	 * Read our data from the stream
	 * @param anInputStream the stream to read data in
	 */
	public void readObjectData(ObjectInputStream anInputStream)
		throws IOException
	{
		fNameNode = new IdentifierNode(anInputStream.readUTF());
		int nameStart = anInputStream.readInt();
		int nameEnd = anInputStream.readInt();
		// The -1 is passed on to span as the third argument.
		fNameNode.span(nameStart, nameEnd, -1);
		
		// The type is always rebuilt as an IdentifierNode, even when the written type was empty.
		// After a round trip, fTypeNode is therefore never null.
		fTypeNode = new IdentifierNode(anInputStream.readUTF()); 
			
		boolean hasAttributes = anInputStream.readBoolean();
		if (hasAttributes)
			fAttributesNode = new MetaAttributesNode(anInputStream);
			
		boolean hasModifiers = anInputStream.readBoolean();
		if(hasModifiers)
			fModifiersNode = new ModifiersNode(anInputStream);
	}
	
	/** 
	 * @return generic string representing this variable
	 */
	public String toString()
	{
		String s = getNodeType() + ": " + getName();
		if(getVariableType().length() > 0)
			s += ":" + getVariableType();
		return s;
	}

	/**
	 * The documentation comment written before the definition, or null.
	 */
	protected ASDocCommentRef fCommentRef;

	public void setICommentRef(ASDocCommentRef commentRef)
	{
		fCommentRef = commentRef;
	}

	public ASDocCommentRef getCommentRef()
	{
		return fCommentRef;
	}

	public ASDocCommentRef getComment()
	{
		return fCommentRef;
	}

	/**
	 * True for a "const" declaration. The parser of this tree reads const like var and does not
	 * set it.
	 */
	protected boolean fIsConst;

	public void setConst(boolean isConst)
	{
		fIsConst = isConst;
	}

	public boolean isConst()
	{
		return fIsConst;
	}

	public IExpressionNode getVariableTypeExpression()
	{
		return fTypeNode;
	}

	public IVariable getVariableNode()
	{
		return this;
	}

	public IExpressionNode getAssignedValueExpression()
	{
		return fAssignedValueNode;
	}
}
