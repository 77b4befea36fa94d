/*
 * Represents a function declaration in the syntax tree and answers definition queries about it.
 * The parser builds it from the function keyword and name, then attaches meta-attributes,
 * modifiers and the return type through setters. Constructor, cast-function and implicit checks
 * look at the grandparent node, because a member sits in a block that sits in its class or
 * interface. populateScope adds the function to the outer scope and puts arguments and body into
 * the body's single scope. writeObjectData and readObjectData must keep one field order: name,
 * name span, arguments, return type, then the flagged meta-attributes and modifiers.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import java.util.HashSet;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocCommentRef;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASScope;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FunctionNode extends NodeBase implements IFunction, ISerializable, ITypedNode
{
	/**
	 * Metadata attached to the declaration; null until setMetaAttributes is called. It is not
	 * added in setChildren, but getAdaptableChildren puts it first.
	 */
	protected MetaAttributesNode fAttributesNode;
	protected ModifiersNode fModifiersNode;
	protected KeywordNode fFunctionKeywordNode;
	protected IdentifierNode fNameNode;
	/**
	 * Argument declarations; init always starts with an empty container, so readObjectData can add
	 * arguments straight into it.
	 */
	protected ContainerNode fArgumentsNode;
	/**
	 * The operator flag and its offsets change only when setReturnType gets a non-null operator
	 * token; until then the offsets stay -1.
	 */
	protected boolean fHasTypeOperator;
	protected int fTypeOperatorStart;
	protected int fTypeOperatorEnd;
	/**
	 * Return type expression, or null when none was written; after deserialization it is always an
	 * IdentifierNode.
	 */
	protected ExpressionNode fTypeNode;
	/**
	 * Function body; its scope also holds the arguments.
	 */
	protected BlockNode fContentsNode;

	/**
	 * Both constructors call this first, so the argument container and body block exist before
	 * anything is added to them.
	 */
	protected void init()
	{
		fFunctionKeywordNode = null;
		fNameNode = null;
		fAttributesNode = null;
		fArgumentsNode = new ContainerNode();
		fHasTypeOperator = false;
		fTypeOperatorEnd = -1;
		fTypeOperatorStart = -1;
		fTypeNode = null;
		fContentsNode = new BlockNode();
	}
	
	/**
	 * init must run before readObjectData, because reading appends each argument to
	 * fArgumentsNode.
	 */
	public FunctionNode(ObjectInputStream anInputStream) throws IOException
	{
		init();
		readObjectData(anInputStream);
	}

	/**
	 * The name node may be null, in which case getName returns "" and the name offsets are -1; the
	 * keyword node is created only when a token is given.
	 */
	public FunctionNode(ASToken functionKeyword, IdentifierNode nameNode)
	{
		init();
		fNameNode = nameNode;
		if(functionKeyword != null)
			fFunctionKeywordNode = new KeywordNode(functionKeyword);
	}

	public void setMetaAttributes(MetaAttributesNode attributesNode)
	{
		fAttributesNode = attributesNode;
	}

	public void setModifiers(ModifiersNode modifiersNode)
	{
		fModifiersNode = modifiersNode;
	}

	public MetaAttributesNode getStoredAttributes()
	{
		return fAttributesNode;
	}

	public ModifiersNode getModifiers()
	{
		return fModifiersNode;
	}

	/* Tree Support */

	protected int getInitialChildCount() { return 4; }

	/**
	 * Children are added in source order: keyword, name, arguments, return type, body.
	 */
	protected void setChildren()
	{
		addChildInOrder(fFunctionKeywordNode);
		addChildInOrder(fNameNode);
		addChildInOrder(fArgumentsNode);
		addChildInOrder(fTypeNode);
		addChildInOrder(fContentsNode);
	}

	protected String getLabelForChild(IASNode child)
	{
		if(child == fNameNode)
			return "Name";
		if(child == fArgumentsNode)
			return "Arguments";
		if(child == fTypeNode)
			return "ReturnType";
		return super.getLabelForChild(child);
	}

	/**
	 * A type may be given without an operator token; then hasTypeOperator stays false and the
	 * operator offsets stay -1.
	 */
	public void setReturnType(ASToken typeOperator, ExpressionNode typeNode)
	{
		if(typeOperator != null)
		{
			fHasTypeOperator = true;
			fTypeOperatorStart = typeOperator.getLocation().getStart();
			fTypeOperatorEnd = typeOperator.getLocation().getEnd();
		}
		fTypeNode = typeNode;
	}

	public KeywordNode getFunctionKeywordNode()
	{
		return fFunctionKeywordNode;
	}

	public NodeBase getNameNode()
	{
		return fNameNode;
	}

	/* IFunction Implementation */

	public String getName()
	{
		// Returns "" rather than null when there is no name, so name comparisons elsewhere never
		// meet null.
		return fNameNode != null ? fNameNode.getText() : "";
	}
	
	public int getNameStart()
	{
		return fNameNode != null ? fNameNode.getStart() : -1;
	}

	public int getNameEnd()
	{
		return fNameNode != null ? fNameNode.getEnd() : -1;
	}

	/**
	 * Two shapes count as package level: function, block, package; or a constructor whose chain is
	 * function, block, class, block, package.
	 */
	protected boolean isPackageLevelFunction()
	{
		if(getParent() instanceof BlockNode && getParent().getParent() instanceof PackageNode)
			return true;
		
		if(isConstructor() && getParent().getParent() instanceof ClassNode && getParent().getParent().getParent() instanceof BlockNode && getParent().getParent().getParent().getParent() instanceof PackageNode)
			return true;
		return false;
	}

	public String getQualifiedName()
	{
		// Callers must hold the code model lock.
		assert CMFactory.hasLockObject();
		
		String qualifiedName = null;
		// For a package-level function the name is qualified through an import target built from
		// the package name; if that yields null, or the function is not package level, the bare
		// name is used.
		if(isPackageLevelFunction())
		{
			ASImportTarget importTarget = ASImportTarget.buildImportFromPackageName(getPackageName());
			qualifiedName = importTarget.getQualifiedName(getName());
		}
		if(qualifiedName == null)
			qualifiedName = getName(); // No package qualification available.
		return qualifiedName;
	}

	public String getShortName()
	{
		return getName();
	}

	public ContainerNode getArgumentsNode()
	{
		return fArgumentsNode;
	}
	
	/**
	 * Every child of the argument container must implement IVariable, or the cast throws
	 * ClassCastException; with no container the result is an empty array.
	 */
	public IVariable[] getArguments()
	{
		IVariable[] variables = new IVariable[0];
		if(fArgumentsNode != null)
		{
			IASNode arguments[] = fArgumentsNode.getChildren();
			variables = new IVariable[arguments.length];
			for(int i = 0; i < arguments.length; ++i)
				variables[i] = (IVariable)arguments[i];
			return variables;
		}
		return variables;
	}

	public boolean hasTypeOperator()
	{
		return fHasTypeOperator;
	}

	public int getTypeOperatorStart()
	{
		return fTypeOperatorStart;
	}

	public int getTypeOperatorEnd()
	{
		return fTypeOperatorEnd;
	}

	public ExpressionNode getTypeNode()
	{
		return fTypeNode;
	}

	public String getReturnType()
	{
		return fTypeNode != null ? fTypeNode.getNameString() : "";
	}

	/**
	 * A non-empty declared type is resolved through the cache, and a definition that is not a type
	 * gives null. With no declared type, a cast function resolves to its enclosing type, the
	 * grandparent. A null cache is replaced by a new one.
	 */
	public IType resolveReturnType(ASDefinitionCache cache)
	{
		assert CMFactory.hasLockObject();
		
		if(cache == null)
			cache = new ASDefinitionCache();

		if(fTypeNode != null && !fTypeNode.getNameString().equals(""))
		{
			IDefinition definition = fTypeNode.getDefinition(cache);
			if(definition instanceof IType)
				return (IType)definition;
			return null;
		}
		if(isCastFunction())
		{
			if(getParent() == null || getParent().getParent() == null || !(getParent().getParent() instanceof IType))
				return null;
			return (IType)getParent().getParent();
		}
		return null;
	}

	public BlockNode getContents()
	{
		return fContentsNode;
	}

	public boolean hasModifier(String modifier)
	{
		return fModifiersNode != null ? fModifiersNode.hasModifier(modifier) : false;
	}
	
	/**
	 * Example: in class Foo, "function Foo()" has name Foo and no return type, and its grandparent
	 * is a ClassNode with short name Foo, so the result is true. "function Foo():void" fails at
	 * once, because "void" is neither empty nor Foo.
	 */
	public boolean isConstructor()
	{
		assert CMFactory.hasLockObject();

		String name = getName();
		String returnType = getReturnType();
		
		if(!returnType.equals("") && !returnType.equals(name))
			return false;

		if(getParent() == null || getParent().getParent() == null || !(getParent().getParent() instanceof ClassNode) || !name.equals(((ClassNode)getParent().getParent()).getShortName()))
			return false;

		return true;
	}

	/**
	 * Same test as isConstructor, except that the grandparent may be any IType, so a function in
	 * an interface of the same name also qualifies.
	 */
	public boolean isCastFunction()
	{
		assert CMFactory.hasLockObject();

		String name = getName();
		String returnType = getReturnType();

		if(!returnType.equals("") && !returnType.equals(name))
			return false;

		if(getParent() == null || getParent().getParent() == null || !(getParent().getParent() instanceof IType) || !name.equals(((IType)getParent().getParent()).getShortName()))
			return false;

		return true;
	}

	public boolean isConstructorOf(ClassNode classNode)
	{
		return this.equals(classNode.getConstructorNode());
	}

	/**
	 * True only when this node is the default constructor node of its class or the cast function
	 * node of its interface, compared by identity.
	 */
	public boolean isImplicit()
	{
		assert CMFactory.hasLockObject();

		if(getParent() != null)
		{
			if(getParent().getParent() instanceof ClassNode)
			{
				ClassNode containingClass = (ClassNode)getParent().getParent();
				if(containingClass.getDefaultConstructorNode() == this)
					return true;
			}
			else if (getParent().getParent() instanceof InterfaceNode)
			{
				InterfaceNode containingInterface = (InterfaceNode)getParent().getParent();
				if(containingInterface.getCastFunctionNode() == this)
					return true;
			}

		}
		return false;
	}

	/**
	 * Classified by the parent of the enclosing scoped node; any parent other than a class,
	 * interface or package gives LOCAL.
	 */
	public FunctionClassification getFunctionClassification()
	{
		IScopedNode scopedNode = getScopeNode();
		IASNode node = (IASNode)scopedNode;
		if(node.getParent() instanceof ClassNode)
			return FunctionClassification.CLASS_MEMBER;
		else if(node.getParent() instanceof InterfaceNode)
			return FunctionClassification.INTERFACE_MEMBER;
		else if(node.getParent() instanceof PackageNode)
			return FunctionClassification.PACKAGE_MEMBER;

		return FunctionClassification.LOCAL;
	}

	public boolean isGetter()
	{
		return this instanceof GetterNode;
	}

	public boolean isSetter()
	{
		return this instanceof SetterNode;
	}

	/* IAdaptableNode Implementation */

	public IAdaptableNode[] getAdaptableChildren()
	{
		// Meta-attributes are not tree children, so they are put at index 0 ahead of the inherited
		// children; example: three children become four.
		IAdaptableNode[] children = super.getAdaptableChildren();
		if(fAttributesNode != null)
		{
			IAdaptableNode[] allChildren = new IAdaptableNode[children.length + 1];
			allChildren[0] = fAttributesNode;
			for(int i = 0; i < children.length; ++i)
				allChildren[i+1] = children[i];
			children = allChildren;
		}
		return children;
	}

	public String[] getAdaptableAttributes()
	{
		String[] attributes = new String[] { "name", "type" };
		return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
	}

	public String getAdaptableAttribute(String attribute)
	{
		// Attribute names are compared with ==, so callers must pass the same interned strings,
		// such as the literals "name" and "type".
		if(attribute == "name")
			return getName();
		if(attribute == "type")
			return getReturnType();
		return super.getAdaptableAttribute(attribute);
	}

	/* Scoping Support */

	protected void populateScope(ASScope scope)
	{
		// The function is defined in the outer scope passed in, while its arguments and body go
		// into the body's own scope.
		scope.addDefinition(this);
		ASScope contentsScope = fContentsNode.getASScope();
		fArgumentsNode.populateScope(contentsScope);

		// Arguments and body share one scope, so a body variable may
		// redeclare an argument:
		// function(a:string){ var a:string;}
		fContentsNode.populateScope(contentsScope);
	}

	/* Definitions Support */

	public IMetaAttributes getMetaAttributes()
	{
		assert CMFactory.hasLockObject();

		return fAttributesNode;
	}

	/* Object Serialization */

	public void writeObjectData(ObjectOutputStream anOutputStream) throws IOException
	{
		// The count of ArgumentNode children is written first because readObjectData needs it
		// before reading the arguments; other kinds of child are skipped in both passes.
		anOutputStream.writeUTF(getName());
		anOutputStream.writeInt(getNameStart());
		anOutputStream.writeInt(getNameEnd());
		int argumentCount = 0;
		for(int i = 0; i < fArgumentsNode.getChildCount(); ++i)
			if(fArgumentsNode.getChild(i) instanceof ArgumentNode)
				argumentCount++;
		anOutputStream.writeInt(argumentCount);
		for(int i = 0; i < fArgumentsNode.getChildCount(); ++i)
			if(fArgumentsNode.getChild(i) instanceof ArgumentNode)
			{
				ArgumentNode argument = (ArgumentNode)fArgumentsNode.getChild(i);
				argument.writeObjectData(anOutputStream);
			}
		// Only the type's name string is stored; on reading it comes back as an IdentifierNode.
		anOutputStream.writeUTF(getReturnType());

		// Meta-Attributes
		anOutputStream.writeBoolean(fAttributesNode != null);
		if(fAttributesNode != null)
			fAttributesNode.writeObjectData(anOutputStream);

		// Modifiers
		anOutputStream.writeBoolean(fModifiersNode != null);
		if(fModifiersNode != null)
			fModifiersNode.writeObjectData(anOutputStream);
	}


	public void readObjectData(ObjectInputStream anInputStream) throws IOException
	{
		// Fields are read in exactly the order writeObjectData wrote them.
		fNameNode = new IdentifierNode(anInputStream.readUTF());
		int nameStart = anInputStream.readInt();
		int nameEnd = anInputStream.readInt();
		fNameNode.span(nameStart, nameEnd, -1);
		int argumentCount = anInputStream.readInt();
		for(int i = 0; i < argumentCount; ++i)
		{
			ArgumentNode argument = new ArgumentNode(anInputStream);
			fArgumentsNode.addChild(argument);
		}
		// An empty type string still creates an IdentifierNode, but getReturnType then returns "",
		// and resolveReturnType skips it because the name string is empty.
		fTypeNode = new IdentifierNode(anInputStream.readUTF());
		boolean hasAttributes = anInputStream.readBoolean();
		if(hasAttributes)
			fAttributesNode = new MetaAttributesNode(anInputStream);
		boolean hasModifiers = anInputStream.readBoolean();
		if(hasModifiers)
			fModifiersNode = new ModifiersNode(anInputStream);
	}

	public String toString()
	{
		// Example: for foo(a:int, b:String):void the result is the node type, then ": foo(int,
		// String):void"; with no return type the colon part is left out.
		StringBuffer sb = new StringBuffer(getNodeType() + ": " + getName() + "(");
		IVariable[] args = getArguments();
		for(int i = 0; i < args.length; ++i)
		{
			IVariable arg = args[i];
			sb.append(arg.getVariableType());
			if(i < args.length - 1)
			{
				sb.append(", ");
			}
		}
		sb.append(")");
		if(getReturnType().length() > 0)
			sb.append(":" + getReturnType());
		return sb.toString();
	}

	/**
	 * The documentation comment written before the definition, or null.
	 */
	protected ASDocCommentRef fCommentRef;

	/**
	 * getCommentRef and getComment both return the value set here.
	 */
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

	public IScopedNode getScope()
	{
		// The body block is the function's scoped node.
		return fContentsNode;
	}

	public boolean isOverride()
	{
		// False when no modifiers node was set.
		return hasModifier(IASKeywordConstants.OVERRIDE);
	}

	public boolean isImplementation()
	{
		// Runs the full interface lookup on every call.
		return resolveImplementedFunction() != null;
	}

	public IExpressionNode getReturnTypeExpression()
	{
		return fTypeNode;
	}

	/**
	 * @return the function of the same name declared in one of the interfaces the enclosing
	 * class implements, or null
	 */
	public IFunction resolveImplementedFunction()
	{
		// Only the nearest ClassNode ancestor is used. Interfaces that are not MemberedNode
		// instances are skipped, a same-named member that is not a function is passed over, and
		// the first function found wins.
		IASNode parent = getAncestorOfType(ClassNode.class);
		if (!(parent instanceof ClassNode))
			return null;
		IInterface[] interfaces = ((ClassNode)parent).getInterfaceDefinitions(new HashSet());
		for (int i = 0; interfaces != null && i < interfaces.length; i++)
		{
			if (interfaces[i] instanceof MemberedNode)
			{
				IDefinition member = ((MemberedNode)interfaces[i]).getMemberByName(getName(), ASDefinitionFilter.createAllSymbolsFilter(this));
				if (member instanceof IFunction)
					return (IFunction)member;
			}
		}
		return null;
	}

	/**
	 * @return the function of the same name in the base classes of the enclosing class, or null
	 */
	public IFunction resolveOverriddenFunction()
	{
		// Only the base definition returned for the enclosing class is queried, and only when it
		// is a MemberedNode.
		IASNode parent = getAncestorOfType(ClassNode.class);
		if (!(parent instanceof ClassNode))
			return null;
		IClass base = ((ClassNode)parent).getBaseClassDefinition(new HashSet());
		if (base instanceof MemberedNode)
		{
			IDefinition member = ((MemberedNode)base).getMemberByName(getName(), ASDefinitionFilter.createAllSymbolsFilter(this));
			if (member instanceof IFunction)
				return (IFunction)member;
		}
		return null;
	}
}
