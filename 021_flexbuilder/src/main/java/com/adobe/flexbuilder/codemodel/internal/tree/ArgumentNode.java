package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocCommentRef;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * ArgumentNode represents the declaration of an argument as it appears between parentheses in a function declaration.
 * For example, given the text "a:String", the name node is "a", the type node is "String", and the argument type string
 * is "String".
 * 
 * This class implements the IVariable interface. If the argument has an explicit type set using the "arg:Type" syntax,
 * then it is resolved by doing an AST lookup for the type node.
 */
public class ArgumentNode extends NodeBase implements IVariable, ISerializable, ITypedNode
{
	/**
	 * The name of this argument
	 */
	protected IdentifierNode fNameNode;
	
	/**
	 * Flag for whether there is a type operator.
	 */
	protected boolean fHasTypeOperator;
	
	/**
	 * Start offset of type operator
	 */
	protected int fTypeOperatorStart;
	
	/**
	 * End offset of type operator
	 */
	protected int fTypeOperatorEnd;
	
	/**
	 * The node representing the datatype for this argument.
	 */
	protected ExpressionNode fTypeNode;

	/**
	 * Flag for whether there is an equal operator.
	 */
	protected boolean fHasEqualsOperator;
	
	/**
	 * Start offset of that equal operator
	 */
	protected int fEqualsOperatorStart;
	
	/**
	 * End offset of that equal operator
	 */
	protected int fEqualsOperatorEnd;
	
	/**
	 * The node representing the default value for this argument.
	 */
	protected ExpressionNode fDefaultValueNode;
    
    /**
     * Filled lazily by getScopeNode; not guarded, so concurrent first calls may each do the
     * lookup, which gives the same result.
     */
    static Class cachedClass;
    static Class cachedFunctionNodeClass;    
    
	/**
	 * Init
	 *
	 * @param nameNode The new name for this argument.
	 */
	protected void Init(IdentifierNode nameNode)
	{
		fNameNode = nameNode;
		fHasTypeOperator = false;
		fTypeOperatorEnd = -1;
		fTypeOperatorStart = -1;
		fTypeNode = null;
		fDefaultValueNode = null;
	}

    /**
     * Constructs an argument node by reading in data from the given stream.
     * @param i Input stream containing the data of this argument node.
     * @throws IOException
     */
    public ArgumentNode(ObjectInputStream i) throws IOException
    {
		// Init runs first so fields not written to the stream start at their defaults before
		// readObjectData fills the rest.
		Init(null); 
		readObjectData(i);
    }
 	
	/**
	 * Constructs an argument node using the given name
	 * @param nameNode The new name for this argument.
	 */
	public ArgumentNode(IdentifierNode nameNode)
	{
		Init(nameNode);
	}

	/**
	 * Constructs an argument node using the given name and type.
	 * @param nameNode The new name for this argument.
	 * @param typeNode The new type for this argument.
	 */
	public ArgumentNode(IdentifierNode nameNode, ExpressionNode typeNode)
	{
		Init(nameNode);
		fTypeNode = typeNode;	
	}

	/**
	 * Sets the type node
	 *
	 * @param typeOperator The type operator token for this argument, or null if there is none.
	 * @param argumentType The new type node for this argument.
	 */
	public void setArgumentType(ASToken typeOperator, ExpressionNode argumentType)	
	{
		if( typeOperator != null )
		{
			fHasTypeOperator = true;
			// Offsets stay -1 (set by Init) when no type operator token was given.
			fTypeOperatorStart = typeOperator.getLocation().getStart();
			fTypeOperatorEnd = typeOperator.getLocation().getEnd();
		}

		fTypeNode = argumentType;	
	}

	/**
	 * Sets the default value node
	 * 
	 * @param equalsOperator The equals operator token for this argument, or null if there is none.
	 * @param defaultValue The new default value node for this argument.
	 */
	public void setDefaultValueNode(ASToken equalsOperator, ExpressionNode defaultValue)
	{
		if( equalsOperator != null )
		{
			fHasEqualsOperator = true;
			// The equals flag and offsets are not reset by Init, so they keep their field defaults
			// of false and 0 when no token is given.
			fEqualsOperatorStart = equalsOperator.getLocation().getStart();
			fEqualsOperatorEnd = equalsOperator.getLocation().getEnd();
		}
		fDefaultValueNode = defaultValue;
	}
	
	//
	// Initialization
	//

	/**
	 *	{@inheritDoc}
	 */
	protected int getInitialChildCount()
	{
		// Only a hint; setChildren may add up to three children when a default value is present.
		return 2;
	}

	/**
	 *	{@inheritDoc}
	 */
	protected void setChildren()
	{
		addChildInOrder(fNameNode);
		addChildInOrder(fTypeNode);
		addChildInOrder(fDefaultValueNode);
	}

	/**
	 *	{@inheritDoc}
	 */
	protected String getLabelForChild(IASNode child)
	{
		if( child == fNameNode )
			return "Name";

		if( child == fTypeNode )
			return "Type";

		return super.getLabelForChild(child);
	}

	/**
	 *	Argument nodes always declare a variable in the current scope.
	 */
	protected void populateScope(ASScope localScope)
	{
		localScope.addDefinition(this);
	}

	//
	// IDefinition interface methods
	//

	/**
	 *	{@inheritDoc}
	 */
	public String getName()
	{
		// An unnamed argument reports "" and offsets of -1 rather than failing.
		return (fNameNode != null) ? fNameNode.getText() : "";
	}

	/**
	 * @return The start of the name node or -1 if no name.
	 */
	public int getNameStart()
	{
		return (fNameNode != null) ? fNameNode.getStart() : -1;
	}

	/**
	 * @return The end of the name node or -1 if no name.
	 */
	public int getNameEnd()
	{
		return (fNameNode != null) ? fNameNode.getEnd() : -1;
	}

	/**
	 *	Arguments do not have qualified names.
	 */
	public String getQualifiedName()
	{
        // Callers must hold the code model lock; this is checked only when assertions are enabled.
        assert CMFactory.hasLockObject();
		return getName();
	}
	
	public String getShortName()
	{
		return getName();
	}

	/**
	 * Returns whether this argument has a type operator.
	 * @return fHasTypeOperator
	 */
	public boolean hasTypeOperator()
	{
		return fHasTypeOperator;
	}
	
	/**
	 * The start of the type operator.
	 */
	public int getTypeOperatorStart()
	{
		return fTypeOperatorStart;
	}
	/**
	 * The end of the type operator.
	 */
	public int getTypeOperatorEnd()
	{
		return fTypeOperatorEnd;
	}
	
	/**
	 * Returns fTypeNode
	 * @return fTypeNode
	 */
	public ExpressionNode getTypeNode()
	{
		return fTypeNode;
	}
	
	/**
	 * Returns the name of the type declared for this argument or returns the empty string if no type is.
	 *  @return Finds the name of the type by analyzing <code>fTypeNode</code>.
	 */
	public String getVariableType()
	{
		return (fTypeNode != null) ? fTypeNode.getNameString() : "";
	}

	public boolean hasEqualsOperator()
	{
		return fHasEqualsOperator;
	}
	
	/**
	 * The start of the Equals operator.
	 */
	public int getEqualsOperatorStart()
	{
		return fEqualsOperatorStart;
	}

	/**
	 * The end of the Equals operator.
	 */
	public int getEqualsOperatorEnd()
	{
		return fEqualsOperatorEnd;
	}

	/**
	 * Returns the value of fDefaultValueNode
	 * @return The value of fDefaultValueNode
	 */
	public String getDefaultValue()
	{
		if( fDefaultValueNode != null )
		{
			if( fDefaultValueNode instanceof LiteralNode )
				return ((LiteralNode)fDefaultValueNode).getValueString();

			// Literals give their value text, and other expressions give their name text, so "x =
			// 5" gives "5" and "x = y" gives "y".
			return fDefaultValueNode.getNameString();
		}

		return null;
	}

	//
	// IVariable interface methods
	//

	/**
	 * Returns the IDefinition for the type of the variable.
	 * @return The definition of <code>fTypeNode</code> if it is a type, otherwise null. A new ASDefinitionCache
	 * is used if none is given.
	 */
	public IType resolveVariableType(ASDefinitionCache cache)
	{
        assert CMFactory.hasLockObject();
		IDefinition definition = null;
		// Without a cache a fresh one is made, so nothing resolved here is reused by the caller.
		if( cache == null )
			cache = new ASDefinitionCache();

		if( fTypeNode != null )
			definition = fTypeNode.getDefinition(cache);

		// A definition that resolves to something other than a type, such as a variable, yields
		// null.
		return (definition instanceof IType) ? (IType)definition : null;
	}

	/**
	 * Returns the VariableClassification for this IVariable.
	 * @return Returns VariableClassification.ARGUMENT.
	 */
	public VariableClassification getVariableClassification()
	{
		return VariableClassification.ARGUMENT;
	}

	/**
	 * Arguments return the contents of the FunctionNode that contains this argument, or else the scope node of the parent.
	 */
	public IScopedNode getScopeNode()
	{
        // lazily resolved and cached class reference
        Class clazz = cachedFunctionNodeClass;

        if (clazz == null)
        {
            try
            {
                clazz = Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            
            cachedFunctionNodeClass = clazz;
        }

        // The nearest enclosing function's body is the argument's scope; with no body, the lookup
        // falls back to the parent's scope node.
        IASNode function = getAncestorOfType(clazz);
		if( function != null && function instanceof FunctionNode)
		{
			FunctionNode functionNode = (FunctionNode)function;
			if( functionNode.getContents() != null )
				return functionNode.getContents();
		}

		if( this.getParent() != null && this.getParent() instanceof NodeBase )
		{
			NodeBase parent = (NodeBase)this.getParent();
			return parent.getScopeNode();
		}
		
		return null;
	}

	/**
	 * Arguments do not have modifiers.
	 */
	public boolean hasModifier(String modifier)
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isImplicit()
	{
        assert CMFactory.hasLockObject();
		return false;
	}

	/**
	 * Returns null as arguemnts cannot have meta tags
	 * @return null
	 */
	public IMetaAttributes getMetaAttributes()
	{
		return null;
	}
	
	//
	// IAdaptableNode interface methods
	//

	/**
	 * for testing purposes.
	 * @return the a combination of {"name","type"} and the abstract syntax tree attributes
	 */
	public String[] getAdaptableAttributes()
	{
		String[] myAttrs = { "name", "type" };

		return combineAttributes(super.getAdaptableAttributes(), myAttrs);
	}

	/**
	 * for testing purposes.
	 * 
	 * @param the attribute to return 
	 * @return fNameNode.getText() for attribute "name"
	 * @return fTypeNode.getNameString() for attribute "type"
	 */
	public String getAdaptableAttribute(String attribute)
	{	
		// Compared by identity, so only the interned literals "name" and "type" match.
		if( attribute == "name" )
			return fNameNode.getText();
		
		if( attribute == "type" )
			return (fTypeNode != null) ? fTypeNode.getNameString() : "";
		
		return super.getAdaptableAttribute(attribute);
	}

	public void writeObjectData(ObjectOutputStream o) throws IOException
	{
		o.writeUTF(getName());
		o.writeInt(getNameStart());
		o.writeInt(getNameEnd());
		// Fields are written in a fixed order that readObjectData reads back: name, start, end, a
		// has-default flag, then an is-literal flag with type and value or a name, and finally the
		// type string.
		o.writeBoolean(fDefaultValueNode != null);

		if( fDefaultValueNode != null )
		{
			if( fDefaultValueNode instanceof LiteralNode )
			{
				o.writeBoolean(true);
				o.writeUTF(((LiteralNode)fDefaultValueNode).getTypeString());
				o.writeUTF(((LiteralNode)fDefaultValueNode).getValueString());
			}
			else
			{
				o.writeBoolean(false);	
				String defaultValueName = fDefaultValueNode.getNameString();
				o.writeUTF(defaultValueName);
			}
		}
		o.writeUTF(getVariableType());
	}

	public void readObjectData(ObjectInputStream i) throws IOException
    {
		fNameNode = new IdentifierNode(i.readUTF());
		int start = i.readInt();
		int end = i.readInt();
		// The restored name node keeps its original offsets; the third span argument is passed as
		// -1.
		fNameNode.span(start,end,-1);
		boolean hasDefaultValue = i.readBoolean();

		if( hasDefaultValue )
		{
			boolean isLiteral = i.readBoolean();
			if( isLiteral )
				fDefaultValueNode = new LiteralNode(i.readUTF(), i.readUTF());
			else
				fDefaultValueNode = new IdentifierNode(i.readUTF());
		}
		// The type is always restored as an IdentifierNode, even when empty or when the original
		// was a more complex expression.
		fTypeNode = new IdentifierNode(i.readUTF());
	}
	
	public String toString()
	{
		String output = getNodeType() + ": " + getName();
        
		if( getVariableType().length() > 0 )
			output += ":" + getVariableType();
		
		return output;		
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
		return fDefaultValueNode;
	}
}
