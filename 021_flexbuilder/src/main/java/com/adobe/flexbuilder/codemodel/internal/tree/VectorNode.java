/*
 * Builds a synthetic, public, final class node for one Vector type, parameterized by an element
 * type. The constructor imports the element type and adds the fixed VectorInformation definitions.
 * When a project is available, it also adds the extra functions and copies Array's inherited
 * functions, rewriting their return and argument types to the element type or to the vector type.
 * The toExpression and toTypedExpression methods produce those type expressions, and getShortName
 * builds the displayed name. Everything is computed once at construction; afterwards the node only
 * reports what it stored.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IArgument;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.ITypedClass;
import com.adobe.flexbuilder.codemodel.definitions.RecursionGuard;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.internal.tree.metadata.MetaTagsNode;
import com.adobe.flexbuilder.codemodel.internal.tree.parts.DecorationPart;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * VectorNode is the implied class associated with a Vector expression. Each
 * implied class is parameterized by the expression type used to construct it
 * and copies its function members from the intrinsic Array class.
 */
public class VectorNode extends MemberedNode implements ITypedClass
{

	/*
	 * constructors
	 */

	/**
	 * Sole constructor.
	 * 
	 * @param collectionType
	 *            The type of children in the collection.
	 */
	public VectorNode(IType collectionType)
	{
		fDecorationPart = new DecorationPart();

		NamespaceIdentifierNode pub = new NamespaceIdentifierNode(
				INamespaceConstants.public_);
		// The namespace node is built rather than parsed, so it is given -1 for every position.
		pub.span(-1, -1, -1);
		setNamespace(pub);

		addModifier(new ModifierNode(IASKeywordConstants.FINAL));

		// For a nested vector, this unwraps one level and imports the inner vector's element type.
		// For example, an element type of Vector.<Foo> imports Foo's qualified name.
		if (collectionType instanceof VectorNode)
		{
			fContentsNode
					.addChild(new ImportNode(
							new com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode(
									((VectorNode) collectionType)
											.getCollectionTypeNode()
											.getQualifiedName())));
		}
		else
		{
			fContentsNode
					.addChild(new ImportNode(
							new com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode(
									collectionType.getQualifiedName())));
		}
		fExpressionType = collectionType;

		// collectionType must be a NodeBase here, or the cast throws. It must also be non-null,
		// since it was already dereferenced above.
		IProject project = ((NodeBase) collectionType).getProject();

		// add the additional implied methods
		IDefinition[] definitions = VectorInformation.getInformation()
				.getDefinitions();
		// These definitions are added whether or not a project is found.
		for (int i = 0; i < definitions.length; i++)
			fContentsNode.addChild((NodeBase) definitions[i]);

		// With no project, neither Array's members nor the extra functions are added, and
		// fBaseClass stays null.
		if (project != null)
		{
			// get an array base class
			IClass arrayClass = ((IClassNameIndex) project
					.getIndex("className"))
					.getByQualifiedName(IASLanguageConstants.Array);
			fBaseClass = ((IClassNameIndex) project
					.getIndex("className"))
					.getByQualifiedName(IASLanguageConstants.Object);

			if (arrayClass != null)
			{
				// Puts this node under the same parent as the Array class.
				setParent((NodeBase) arrayClass.getParent());

				VectorInformation.FunctionInfo[] info = VectorInformation.getInformation()
						.getAdditionalInfo();
				// add additional methods
				for (int i = 0; i < info.length; i++)
				{
					// Each extra function gets a public namespace and arguments whose name, type
					// and default value come from the info.
					FunctionNode addi = new FunctionNode(null,
							new IdentifierNode(info[i].getName()));
					addi.setType(null,
							new IdentifierNode(info[i].getReturnType()));
					pub = new NamespaceIdentifierNode(INamespaceConstants.public_);
					pub.span(-1, -1, -1);
					addi.setNamespace(pub);
					VectorInformation.ArgumentInfo[] argumentInfo = info[i].getArgumentInfo();
					for (int j = 0; j < argumentInfo.length; j++)
					{
						ArgumentNode aNode = new ArgumentNode(
								new IdentifierNode(argumentInfo[j].getName()));
						aNode.setAssignedValue(
								null,
								new IdentifierNode(argumentInfo[j]
										.getDefaultValue()));
						aNode.setType(null,
								new IdentifierNode(argumentInfo[j].getType()));
						addi.getArgumentsNode().addItem(aNode);
					}
					fContentsNode.addChild(addi);
				}
			
				// Takes Array's inherited function members; only FunctionNode instances are
				// copied, and names marked as excluded are skipped.
				IDefinition[] members = arrayClass
						.getAllMembers(ASDefinitionFilter
								.createInheritedMemberFilter(
										arrayClass,
										ASDefinitionFilter.ClassificationValue.FUNCTIONS, false));
				for (int i = 0; i < members.length; i++)
				{
					if (members[i] instanceof FunctionNode)
					{
						String shortName = members[i].getShortName();
						VectorInformation.FunctionInfo functionInfo = VectorInformation.getInformation()
								.getFunctionInfo(shortName);
						if (VectorInformation.getInformation().isExcluded(
								shortName))
							continue;

						// make a copy
						FunctionNode node = null;
						// Getters and setters are FunctionNode subclasses, so they must be tested
						// before the plain-function branch or they would be copied as ordinary
						// functions.
						if (members[i] instanceof GetterNode)
						{
							node = new GetterNode(null, null, new IdentifierNode(shortName));
							((GetterNode) node).setSharedMetaTags((SharedMetaTags) members[i].getMetaTags());
						}
						else if (members[i] instanceof SetterNode)
						{
							node = new SetterNode(null, null, new IdentifierNode(shortName));
							((SetterNode) node).setSharedMetaTags((SharedMetaTags)members[i].getMetaTags());
						}
						else
						{
							node = new FunctionNode(null,
									new IdentifierNode(shortName));
							node.setMetaTags((MetaTagsNode) ((FunctionNode) members[i]).getMetaTags());
						}
						node.setModifiers(((FunctionNode) members[i]).getModifiers());
						node.setNamespace(((FunctionNode) members[i]).getNamespaceNode());
						ExpressionNode typeNode = ((FunctionNode) members[i]).getTypeNode();

						node.setICommentRef(((FunctionNode) members[i]).getCommentRef());
						// twizzle the return type
						if (functionInfo != null)
						{
							if (functionInfo.returnIsTypeOfCollection())
								node.setType(null, toExpression());
							else if (functionInfo.returnIsVector())
								node.setType(null, toTypedExpression());
							else
								node.setType(null, new IdentifierNode(
										functionInfo.getReturnType()));
						}
						else
						{
							node.setType(null,typeNode);
						}


						VectorInformation.ArgumentInfo[] argumentInfos = null;
						// When the info lists arguments, they replace Array's arguments entirely.
						// Each is typed the same way as the return value, and a default is set
						// only when one is given.
						if (functionInfo != null && (argumentInfos = functionInfo
								.getArgumentInfo()) != null)
						{
							for (int j = 0; j < argumentInfos.length; j++)
							{
								ArgumentNode aNode = new ArgumentNode(
										new IdentifierNode(argumentInfos[j]
										.getName()));
								if (argumentInfos[j].returnIsTypeOfCollection())
								{
									aNode.setType(null, toExpression());
								}
								else if (argumentInfos[j].returnIsVector())
								{
									aNode.setType(null, toTypedExpression());
								}
								else
								{
									aNode.setType(
											null,
											new IdentifierNode(
													argumentInfos[j].getType()));
								}
								String defaultValue = argumentInfos[j]
										.getDefaultValue();
								if (defaultValue != null)
								{
									aNode.setAssignedValue(null,
											new IdentifierNode(defaultValue));
								}
								node.getArgumentsNode().addChild(aNode);
							}
						}
						else
						{
							// Without argument info, each argument is rebuilt from Array's
							// argument name, type and default-value nodes.
							IArgument[] arguments = ((FunctionNode) members[i]).getArguments();
							for (int j = 0; j < arguments.length; j++)
							{
								ArgumentNode aNode = new ArgumentNode(
										(IdentifierNode) ((ArgumentNode) arguments[j]).getNameNode());
								aNode.setType(null, ((ArgumentNode)arguments[j]).getTypeNode());
								ExpressionNode defaultValueNode = ((ArgumentNode)arguments[j]).getAssignedValueNode();
								if (defaultValueNode != null)
								{
									aNode.setAssignedValue(null, defaultValueNode);
								}
								node.getArgumentsNode().addChild(aNode);
							}

						}

						fContentsNode.addChild(node);
					}
				}
			}
		}
		// Runs once all children have been added.
		postProcess();
	}

	/*
	 * ITypedClass methods
	 */

	/**
	 * {@inheritDoc}
	 */
	public String getCollectionType()
	{
		// Returns null when no element type is stored.
		if (fExpressionType != null)
			return fExpressionType.getShortName();
		else
			return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IType resolveCollectionType(ASDefinitionCache aCache)
	{
		// The cache is not used; the element type is fixed at construction.
		return fExpressionType;
	}

	/**
	 * @return the collection type node Consumers should be prepared for a
	 *         <code>null</code> return value.
	 */
	public IType getCollectionTypeNode()
	{
		return fExpressionType;
	}

	/**
	 * @return an expression representing this parameterized type
	 */
	public ExpressionNode toExpression()
	{
		// Returns the element type as an expression. For Vector.<int> this gives the identifier
		// int. For Vector.<Vector.<int>> it gives Vector applied to int, by recursing through the
		// inner vector.
		ExpressionNode returnValue = null;
		if (fExpressionType instanceof VectorNode)
			returnValue = new TypedExpressionNode(new IdentifierNode(
					IASLanguageConstants.Vector),
					((VectorNode) fExpressionType).toExpression());
		else
			returnValue = new IdentifierNode(
					fExpressionType.getShortName());
		return returnValue;
	}

	/**
	 * @return an expression representing this parameterized type
	 */
	public TypedExpressionNode toTypedExpression()
	{
		TypedExpressionNode returnValue = null;
		
		// Returns the whole vector type, recursing for nested element types. For
		// Vector.<Vector.<int>>, the inner call yields Vector.<int>, and wrapping it again gives
		// Vector.<Vector.<int>>.
		if (fExpressionType instanceof VectorNode)
			returnValue = new TypedExpressionNode(new IdentifierNode(
					IASLanguageConstants.Vector),
					((VectorNode) fExpressionType).toTypedExpression());
		else
			returnValue = new TypedExpressionNode(new IdentifierNode(
					IASLanguageConstants.Vector), new IdentifierNode(
					fExpressionType.getShortName()));
		return returnValue;
	}
	
	/*
	 * IClass methods
	 */

	/**
	 * {@inheritDoc}
	 */
	public IClass[] getAncestry()
	{
		// Always returns one element, which is null when no project was found.
		return new IClass[]
		{ fBaseClass };
	}

	/**
	 * {@inheritDoc}
	 */
	public IClass getBaseClassDefinition(RecursionGuard guard)
	{
		return fBaseClass;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getBaseClassName()
	{
		// Falls back to the Object name when no base class was resolved.
		return fBaseClass != null ? fBaseClass.getQualifiedName() : IASLanguageConstants.Object;
	}

	/**
	 * {@inheritDoc}
	 */
	public ClassClassification getClassClassification()
	{
		// standard package level class
		return ClassClassification.PACKAGE_MEMBER;
	}

	/**
	 * {@inheritDoc}
	 */
	public IInterface[] getInterfaceDefinitions(RecursionGuard guard)
	{
		return new IInterface[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getImplementedInterfaces()
	{
		return new String[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public IMetaTag[] getMetaTagsByName(String sName)
	{
		return new IMetaTag[0];
	}

	/**
	 * {@inheritDoc}
	 */
	public XMLName resolveToComponentTag()
	{
		return null;
	}

	/*
	 * IDefinition methods
	 */

	/**
	 * {@inheritDoc}
	 */
	public IDefinitionComment getComment()
	{
		// no comment
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getQualifiedName()
	{
		// There is no package prefix, so the qualified name equals the short name.
		return getShortName();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortName()
	{
		// Joins the Vector constant, ".<", the element's short name and ">". A nested element
		// recurses through its own getShortName.
		StringBuilder builder = new StringBuilder();
		builder.append(IASLanguageConstants.Vector);
		builder.append(".<");
		builder.append(fExpressionType.getShortName());
		builder.append(">");
		return builder.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isImplicit()
	{
		// this is implied but it's definitely a real definition
		// so we return true here
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isInstanceOf(String className)
	{
		boolean returnValue = false;
		
		// Only Object or this exact short name match, so Array does not count as an ancestor here.
		// A null className throws.
		if(className.equals(IASLanguageConstants.Object) ||
				getShortName().compareTo(className) == 0)
			returnValue = true;
		
		return returnValue;
	}

	/*
	 * NodeBase method overrides
	 */

	/*
	 * @see com.adobe.flexbuilder.codemodel.internal.tree.MemberedNode#setChildren()
	 */
	/**
	 * {@inheritDoc}
	 */
	protected void setChildren()
	{
		// add basic children
		addChildInOrder(fNameNode);
		// Name first, then contents, so the rebuilt child list keeps that order.
		addChildInOrder(fContentsNode);
	}

	/*
	 * private vars
	 */

	private IType fExpressionType;
	private IClass fBaseClass;
}
