package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.common.ASModifier;
import org.apache.flex.compiler.constants.IASLanguageConstants.BuiltinType;
import org.apache.flex.compiler.definitions.AppliedVectorDefinitionFactory;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.IMemberedDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.references.INamespaceReference;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;
import org.apache.flex.compiler.internal.definitions.EffectDefinition;
import org.apache.flex.compiler.internal.definitions.InterfaceDefinition;
import org.apache.flex.compiler.internal.definitions.MemberedDefinition;
import org.apache.flex.compiler.internal.definitions.NamespaceDefinition;
import org.apache.flex.compiler.internal.parsing.as.ASToken;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.internal.scopes.ASProjectScope;
import org.apache.flex.compiler.internal.tree.as.AccessorNode;
import org.apache.flex.compiler.internal.tree.as.BaseLiteralContainerNode;
import org.apache.flex.compiler.internal.tree.as.BaseStatementExpressionNode;
import org.apache.flex.compiler.internal.tree.as.BaseTypedDefinitionNode;
import org.apache.flex.compiler.internal.tree.as.BaseVariableNode;
import org.apache.flex.compiler.internal.tree.as.BinaryOperatorNodeBase;
import org.apache.flex.compiler.internal.tree.as.ClassNode;
import org.apache.flex.compiler.internal.tree.as.ConfigExpressionNode;
import org.apache.flex.compiler.internal.tree.as.ContainerNode;
import org.apache.flex.compiler.internal.tree.as.DynamicAccessNode;
import org.apache.flex.compiler.internal.tree.as.ExpressionNodeBase;
import org.apache.flex.compiler.internal.tree.as.FileNode;
import org.apache.flex.compiler.internal.tree.as.FullNameNode;
import org.apache.flex.compiler.internal.tree.as.FunctionCallNode;
import org.apache.flex.compiler.internal.tree.as.FunctionNode;
import org.apache.flex.compiler.internal.tree.as.FunctionObjectNode;
import org.apache.flex.compiler.internal.tree.as.IdentifierNode;
import org.apache.flex.compiler.internal.tree.as.ImportNode;
import org.apache.flex.compiler.internal.tree.as.InterfaceNode;
import org.apache.flex.compiler.internal.tree.as.LanguageIdentifierNode;
import org.apache.flex.compiler.internal.tree.as.LiteralNode;
import org.apache.flex.compiler.internal.tree.as.MemberAccessExpressionNode;
import org.apache.flex.compiler.internal.tree.as.MemberedNode;
import org.apache.flex.compiler.internal.tree.as.NamespaceAccessExpressionNode;
import org.apache.flex.compiler.internal.tree.as.NamespaceIdentifierNode;
import org.apache.flex.compiler.internal.tree.as.ObjectLiteralValuePairNode;
import org.apache.flex.compiler.internal.tree.as.PackageNode;
import org.apache.flex.compiler.internal.tree.as.ParameterNode;
import org.apache.flex.compiler.internal.tree.as.QualifiedNameExpressionNode;
import org.apache.flex.compiler.internal.tree.as.QualifiedNamespaceExpressionNode;
import org.apache.flex.compiler.internal.tree.as.RuntimeNameExpressionNode;
import org.apache.flex.compiler.internal.tree.as.TernaryOperatorNode;
import org.apache.flex.compiler.internal.tree.as.TransparentContainerNode;
import org.apache.flex.compiler.internal.tree.as.TypedExpressionNode;
import org.apache.flex.compiler.internal.tree.as.UnaryOperatorNodeBase;
import org.apache.flex.compiler.internal.tree.as.VariableExpressionNode;
import org.apache.flex.compiler.internal.tree.as.VariableNode;
import org.apache.flex.compiler.internal.tree.as.VectorLiteralNode;
import org.apache.flex.compiler.internal.tree.as.metadata.BaseDefinitionMetaTagNode;
import org.apache.flex.compiler.internal.tree.as.metadata.EffectTagNode;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.ILanguageIdentifierNode;
import org.apache.flex.compiler.tree.as.IOperatorNode;
import org.apache.flex.compiler.tree.as.IOperatorNode.OperatorType;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.ITypeNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.AccessValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter.SearchScopeValue;
import com.adobe.flexbuilder.codemodel.definitions.filters.DefinitionFilterContext;
import com.adobe.flexbuilder.codemodel.definitions.filters.IFilterContext;
import com.adobe.flexbuilder.codemodel.definitions.filters.NodeFilterContext;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;

@Deprecated
public class ExpressionNodeUtils
{
	// ----------------------------
	// IExpressionNode methods
	// ----------------------------

	/**
	 * Get all definitions cached for this node.
	 * 
	 * @param node The node to get the definitions for.
	 * 
	 * @return All definitions cached for this node or null if no definitions are found in the cache.
	 */
	public static IDefinition[] getDefinitions(ExpressionNodeBase node)
	{
		// Create a cache to use for decorating this and all child nodes.
		ASDefinitionCache cache = new ASDefinitionCache(node);
		
		// Decorate the tree.
		decorate(node, cache);
		
		// Return the cached definitions found when decorating.
		return cache.getDefinitions(node);
	}
	
	/**
	 * Get the definition of this node.
	 * 
	 * @return definition of expression node. May be null.
	 */
	public static IDefinition getDefinition(IExpressionNode node)
	{
		IDefinition definition;

		switch (node.getNodeID())
		{
			case VectorLiteralID:
			{
				definition = getVectorLiteralDefinition((VectorLiteralNode) node);
				break;
			}
			
			default:
			{
				definition = getExpressionDefinition((ExpressionNodeBase) node);
				break;
			}
		}

		return definition;
	}

	/**
	 * Get the definition for the node.
	 * 
	 * @param node A node to get the definition for.
	 * 
	 * @return The definition of the node or null if no definition is found.
	 */
	private static IDefinition getExpressionDefinition(ExpressionNodeBase node)
	{
		// Create a cache to use for decorating this and all child nodes.
		ASDefinitionCache cache = new ASDefinitionCache(node);
		
		// Get the definition.
		return getDefinition(node, cache);
	}
	
	/**
	 * Get the definition for the vector literal node.
	 * 
	 * @param node A vector literal node.
	 * 
	 * @return The definition of the vector literal.
	 */
	private static IDefinition getVectorLiteralDefinition(VectorLiteralNode node)
	{
		ExpressionNodeBase typeNode = node.getCollectionTypeNode();

		return getDefinition(typeNode);
	}
	
	// ----------------------------
	// IExpressionNodeInternal methods
	// ----------------------------

	/**
	 * Get the definition for the node using the opened cache.
	 * 
	 * @param node A node to get the definition for.
	 * 
	 * @return The definition of the node or null if no definition is found.
	 */
	public static IDefinition getDefinition(IExpressionNode node, ASDefinitionCache cache)
	{
		IDefinition definition;

		switch (node.getNodeID())
		{
			case ArrayLiteralID:
			case ObjectLiteralExpressionID:
			case VectorLiteralID:
			case XMLContentID:
			case XMLListContentID:
			{
				// Base literal container node does not have a definition of its own. Use the
				// definition of the base type.
				definition = getBaseLiteralContainerDefinition((BaseLiteralContainerNode) node, cache);
				break;
			}

			case TernaryExpressionID:
			{
				// Ternary operator expression node does not have a definition of its own. Use both
				// left and right node: if both have same definition then return that otherwise just bailout.
				definition = getTernaryOperatorDefinition((TernaryOperatorNode) node, cache);
				break;
			}

			default:
			{
				definition = getExpressionDefinition((ExpressionNodeBase) node, cache);
				break;
			}
		}

		return definition;
	}

	/**
	 * Get the definition for the node using the opened cache.
	 * 
	 * @param node A node to get the definition for.
	 * 
	 * @return The definition of the node or null if no definition is found.
	 */
	private static IDefinition getExpressionDefinition(IExpressionNode node, ASDefinitionCache cache)
	{
		// Decorate the tree.
		decorate((ExpressionNodeBase) node, cache);

		// Return the cached definitions found when decorating.
		return cache.getDefinition(node);
	}
	
	// Base literal node does not have a definition of its own,
	// use the definition of the base type.
	private static IDefinition getBaseLiteralContainerDefinition(BaseLiteralContainerNode node, ASDefinitionCache cache)  
	{
		LiteralNode baseTypeNode = node.getBaseTypeNode();
        return getDefinition(baseTypeNode, cache);  
	}

	// Ternary operator expression node does not have a definition of its own. Use both
	// left and right node: if both have same definition then return that.
	private static IDefinition getTernaryOperatorDefinition(TernaryOperatorNode node, ASDefinitionCache cache)
	{
		IDefinition definition = null;
		
		// First check the left node for definition information.
		IExpressionNode left = node.getLeftOperandNode();
		// A missing or unresolved left branch lets the right branch decide alone; two differing
		// non-null results give null.
		if (left != null)
		{
			definition = getDefinition(left, cache);
		}
		
		// Now check the right node and return the definition or null if both are different.
		IExpressionNode right = node.getRightOperandNode();
		if (right != null)
		{
			IDefinition rightDefinition = getDefinition(right, cache);
			if (definition == null)
			{
				definition = rightDefinition;
			}
			else if (rightDefinition != definition)
			{
				return null;
			}
		}

		return definition;
	}
	
	// ----------------------------
	// Main API methods for Tree
	// ----------------------------
	
	/**
	 * Add all definitions for this expression node to the cache.
	 * This includes all definitions that need to be resolved or
	 * computed along the way, including all child definitions.
	 * 
	 * @param node The node to add definitions to the cache for.
	 * @param cache Cache to add all definition information to.
	 */
	private static void decorate(ExpressionNodeBase node, ASDefinitionCache cache)
	{
		switch (node.getNodeID())
		{
			case NamespaceIdentifierID:
			{
				decorateNamespaceIdentifier((NamespaceIdentifierNode) node, cache);
				break;
			}

			default:
			{
				decorateExpression(node, cache);
				break;
			}
		}
	}

	/**
	 * Add all expression definitions to the cache.
	 * 
	 * @param node The node to add definitions to the cache for.
	 * @param cache Cache to add all definition information to.
	 */
	private static void decorateExpression(ExpressionNodeBase node, ASDefinitionCache cache)
	{
		ExpressionNodeBase decorationNode = node.getDecorationNode();
		if (decorationNode != null)
		{
			// Get the scope for looking up names in transparent container.
			IScopedNode scopeNode = decorationNode.getScopeNode();
			
			IASScope scope = scopeNode != null ? scopeNode.getScope() : null;
			// With no scope the node is left undecorated, so callers find no cached definition.
			if (scope != null)
			{
				// Get compiler project.
				ICompilerProject project = cache.getProject();
				
				// Get the definition filter which identifies the type of definitions this node
				// needs to resolve. All child nodes will also use this filter if they are expressions.
				ASDefinitionFilter filter = getDefinitionFilter(node, project, decorationNode);
				
				// Decorate the tree nodes in the order that allows it to perform the best search.
				fillInDefinitionInformation(decorationNode, cache, scope, filter, decorationNode);
			}
		}
	}
	
	/**
	 * Add the definition for the namespace expression to the cache.
	 * 
	 * @param node The namespace expression to add the definition to the cache for.
	 * @param cache Cache to add all definition information to.
	 */
	private static void decorateNamespaceIdentifier(NamespaceIdentifierNode node, ASDefinitionCache cache)
	{
		// Language namespaces are not keywords or are xml so we need to test for them here.
		ExpressionNodeBase decorationNode = node.getDecorationNode();
		if (decorationNode != null)
		{
			// Get the scope for looking up names in transparent container.
			IScopedNode scopeNode = decorationNode.getScopeNode();
			// A decoration node without a scope node is treated as a language namespace and
			// resolved without a scope search.
			if (scopeNode == null)
			{
				resolveLanguageNamespace(node, cache);
			}
			else
			{
				decorateExpression(node, cache);
			}
		}
	}

	/**
	 * Resolve and add the language namespace for the namespace
	 * expression and the definition to the cache.
	 * 
	 * @param node The namespace expression to add the definition to the cache for.
	 * @param cache Cache to add the definition to.
	 * 
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition resolveLanguageNamespace(NamespaceIdentifierNode node, ASDefinitionCache cache)
	{
		ICompilerProject project = cache.getProject();
		if (project != null)
		{
			// Create reference for URI of language namespace.
			INamespaceReference nsRef = NamespaceDefinition.createNamespaceReference(node.getContainingScope().getScope(), node);
			
			// Resolve to get actual language namespace definition.
			IDefinition nsDef = nsRef.resolveNamespaceReference(cache.getProject());

			// Add to cache and return.
			cache.setDefinition(node, nsDef);
			return nsDef;
		}
		
		return null;
	}
	
	/**
	 * Get the definition information for this tree node and all its
	 * children nodes and add to the cache if exists.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
	 * 
	 * @return The definition or null if none could be found.
	 */
	public static IDefinition fillInDefinitionInformation(ExpressionNodeBase node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		IDefinition definition = null;

		switch (node.getNodeID())
		{
			case AnonymousFunctionID:
			case FunctionObjectID:
			{
				definition = fillInFunctionObjectDefinition((FunctionObjectNode) node, cache, scope, filter, context);
				break;
			}

			case ArrayIndexExpressionID:
			{
				definition = fillInArrayIndexDefinition((DynamicAccessNode) node, cache, scope, filter, context);
				break;
			}

			case ArrayLiteralID:
			case ObjectLiteralExpressionID:
			case XMLContentID:
			case XMLListContentID:
			{
				definition = fillInBaseLiteralContainerDefinition((BaseLiteralContainerNode) node, cache, scope, filter, context);  
				break;
			}

			case E4XFilterID:
			case MemberAccessExpressionID:
			case Op_DescendantsID:
			{
				definition = fillInMemberAccessExpressionDefinition((MemberAccessExpressionNode) node, cache, scope, filter, context);
				break;
			}

			case FullNameID:
			{
				definition = fillInFullNameDefinition((FullNameNode) node, cache, scope, filter, context);
				break;
			}

			case FunctionCallID:
			{
				definition = fillInFunctionCallDefinition((FunctionCallNode) node, cache, scope, filter, context);
				break;
			}

			case IdentifierID:
			{
				if (node instanceof LanguageIdentifierNode)
				{
					definition = fillInLanguageIdentifierDefinition((LanguageIdentifierNode) node, cache, scope, filter, context);
				}
				else
				{
					definition = fillInIdentifierDefinition((IdentifierNode) node, cache, scope, filter, context);
				}
				
				break;
			}

			case LiteralID:
			case LiteralArrayID:
			case LiteralBooleanID:
			case LiteralIntegerID:
			case LiteralIntegerZeroID:
			case LiteralDoubleID:
			case LiteralNullID:
			case LiteralNumberID:
			case LiteralObjectID:
			case LiteralRegexID:
			case LiteralStringID:
			case LiteralVoidID:
			case LiteralUintID:
			case LiteralXMLID:
			{
				definition = fillInLiteralDefinition((LiteralNode) node, cache, scope, filter, context);
				break;
			}

			case NamespaceAccessExpressionID:
			{
				// Config expressions share the node ID of namespace access expressions.
				if( node instanceof ConfigExpressionNode )
					definition = fillInConfigExpressionDefinition((ConfigExpressionNode) node, cache, scope, filter, context);
				else
					definition = fillInNamespaceAccessExpressionDefinition((NamespaceAccessExpressionNode) node, cache, scope, filter, context);
				
				break;
			}

			case NamespaceIdentifierID:
			{
				definition = fillInNamespaceIdentifierDefinition((NamespaceIdentifierNode) node, cache, scope, filter, context);
				break;
			}

			case NonResolvingIdentifierID:
			{
				definition = fillInIdentifierDefinition((IdentifierNode) node, cache, scope, filter, context);
				break;
			}

			case ObjectLiteralValuePairID:
			{
				definition = fillInObjectLiteralValuePairDefinition((ObjectLiteralValuePairNode) node, cache, scope, filter, context);
				break;
			}

			case Op_EqualID:
			case Op_LessThanID:
			case Op_MultiplyID:
			case Op_ModuloID:
			case Op_DivideID:
			case Op_CommaID:
			case Op_LeftShiftID:
			case Op_LeftShiftAssignID:
			case Op_RightShiftID:
			case Op_RightShiftAssignID:
			case Op_UnsignedRightShift:
			case Op_UnsignedRightShiftAssignID:
			case Op_MultiplyAssignID:
			case Op_AsID:
			case Op_IsID:
			case Op_InID:
			case Op_InstanceOfID:
			case Op_AssignId:
			case Op_DivideAssignID:
			case Op_ModuloAssignID:
			case Op_BitwiseAndID:
			case Op_BitwiseAndAssignID:
			case Op_BitwiseXorID:
			case Op_BitwiseXorAssignID:
			case Op_BitwiseOrID:
			case Op_BitwiseOrAssignID:
			case Op_AddAssignID:
			case Op_SubtractAssignID:
			case Op_GreaterThanID:
			case Op_GreaterThanEqualsID:
			case Op_LessThanEqualsID:
			case Op_StrictEqualID:
			case Op_NotEqualID:
			case Op_StrictNotEqualID:
			case Op_LogicalAndID:
			case Op_LogicalAndAssignID:
			case Op_LogicalOrID:
			case Op_LogicalOrAssignID:
			{
				definition = fillInBinaryOperatorDefinition((BinaryOperatorNodeBase) node, cache, scope, filter, context);
				break;
			}

			case Op_AddID:
			case Op_SubtractID:
			{
				if (node instanceof BinaryOperatorNodeBase)
				{
					definition = fillInBinaryOperatorDefinition((BinaryOperatorNodeBase) node, cache, scope, filter, context);
				}
				else if (node instanceof UnaryOperatorNodeBase)
				{
					definition = fillInUnaryOperatorDefinition((UnaryOperatorNodeBase) node, cache, scope, filter, context);
				}
				
				break;
			}

			case Op_PreDecrID:
			case Op_PreIncrID:
			case Op_PostIncrID:
			case Op_PostDecrID:
			case Op_DeleteID:
			case Op_TypeOfID:
			case Op_LogicalNotID:
			case Op_BitwiseNotID:
			case Op_AtID:
			case Op_VoidID:
			{
				definition = fillInUnaryOperatorDefinition((UnaryOperatorNodeBase) node, cache, scope, filter, context);
				break;
			}

			case QualifiedNameExpressionID:
			{
				definition = fillInQualifiedNameExpressionDefinition((QualifiedNameExpressionNode) node, cache, scope, filter, context);
				break;
			}

			case QualifiedNamespaceExpressionID:
			{
				definition = fillInQualifiedNamespaceExpressionDefinition((QualifiedNamespaceExpressionNode) node, cache, scope, filter, context);
				break;
			}

			case ReturnStatementID:
			case ThrowsStatementID:
			{
				definition = fillInBaseStatementExpressionDefinition((BaseStatementExpressionNode) node, cache, scope, filter, context);
				break;
			}

			case SuperID:
			case VoidID:
			{
				definition = fillInLanguageIdentifierDefinition((LanguageIdentifierNode) node, cache, scope, filter, context);
				break;
			}

			case TernaryExpressionID:
			{
				definition = fillInTernaryOperatorDefinition((TernaryOperatorNode) node, cache, scope, filter, context);
				break;
			}

			case TypedExpressionID:
			{
				definition = fillInTypedExpressionDefinition((TypedExpressionNode) node, cache, scope, filter, context);
				break;
			}

			case VariableExpressionID:
			{
				definition = fillInVariableExpressionDefinition((VariableExpressionNode) node, cache, scope, filter, context);
				break;
			}

			case VectorLiteralID:
			{
				definition = fillInVectorLiteralDefinition((VectorLiteralNode) node, cache, scope, filter, context);
				break;
			}

			case RuntimeNameExpressionID:
			{
				definition = fillInRuntimeNameExpressionDefinition((RuntimeNameExpressionNode) node, cache, scope, filter, context);
				break;
			}
			
			default:
			{
				definition = fillInExpressionDefinition(node, cache, scope, filter, context);
				break;
			}
		}

		return definition;
	}
	
	/**
	 * Get the definition information for this expression tree node
	 * and all its children nodes and add the definition information
	 * to the cache. This is the default decoration for an expression.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 *   
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInExpressionDefinition(ExpressionNodeBase node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		return cache.getDefinition(node);
	}
	
	/**
	 * Get the definitions for the array index expression.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInArrayIndexDefinition(DynamicAccessNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		// The left operand is decorated with all objects allowed so that even an erroneous
		// expression still gets a context definition.
		ICompilerProject project = cache.getProject();

        IDefinition definition = fillInExpressionDefinition(node, cache, scope, filter, context);
        if (definition != null)
        {
            return definition;
        }

		// Fill in the definition information for the left node.
		// Note the left node can be any symbol such as a variable
		// or a inline array, also all definitions are allowed because
		// error case could be used and must find the context definition.
		ExpressionNodeBase arrayNode = (ExpressionNodeBase) node.getLeftOperandNode();
		ASDefinitionFilter allObjectsFilter = ASDefinitionFilter.createAllObjectsFilter(new NodeFilterContext(context));
		IDefinition def = fillInDefinitionInformation(arrayNode, cache, scope, allObjectsFilter, context);

		// NOTE: Can add an allObjectsFilter to the index but regardless value for index
		// is not used in getting back a vector's type.
		ExpressionNodeBase indexNode = (ExpressionNodeBase) node.getRightOperandNode();
		if (indexNode != null)
		{
			allObjectsFilter = ASDefinitionFilter.createAllObjectsFilter(new NodeFilterContext(context));
			fillInDefinitionInformation(indexNode, cache, scope, allObjectsFilter, context);
		}
		
		// Return the element type of a vector, either the left operand itself or the type of a variable.
		if (def instanceof IVariableDefinition)
		{
			ITypeDefinition type = ((IVariableDefinition) def).resolveType(project);
			if (type instanceof IAppliedVectorDefinition)
			{
				ITypeDefinition elementType =((IAppliedVectorDefinition) type).resolveElementType(project);
				cache.setDefinition(node, elementType);
				return elementType;
			}
		}
		else if (def instanceof IAppliedVectorDefinition)
		{
			ITypeDefinition elementType =((IAppliedVectorDefinition) def).resolveElementType(project);
			cache.setDefinition(node, elementType);
			return elementType;
		}
		
		// Plain arrays and objects are indexed dynamically, so the result is typed as Object.
		IDefinition anyDef = project.getBuiltinType(BuiltinType.OBJECT);
		cache.setDefinition(node, anyDef);
		return anyDef;
	}
	
    // Base literal container node does not have a definition of its own.
    // Use the type of the base definition.
    private static IDefinition fillInBaseLiteralContainerDefinition(BaseLiteralContainerNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)  
    {
        LiteralNode baseTypeNode = node.getBaseTypeNode();
        return fillInDefinitionInformation(baseTypeNode, cache, scope, filter, context);  
    }

	/**
	 * Get the definition information for this vector literal
	 * tree node and all its children nodes and add the definition information
	 * to the cache.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
    private static IDefinition fillInVectorLiteralDefinition(VectorLiteralNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
    {
    	ExpressionNodeBase typeNode = node.getCollectionTypeNode();
    	
        return fillInDefinitionInformation(typeNode, cache, scope, filter, context);
    }

	/**
	 * Get the definition information for this base statement
	 * tree node and all its children nodes and add the definition information
	 * to the cache.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null by default.
	 */
    private static IDefinition fillInBaseStatementExpressionDefinition(BaseStatementExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
    {
        ExpressionNodeBase expressionNode = node.getExpressionNode();
        if (expressionNode != null)
        {
        	fillInDefinitionInformation(expressionNode, cache, scope, filter, context);
        }
        
        return null;
    }

	/**
	 * Get the definitions for the function call.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInFunctionCallDefinition(FunctionCallNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        ICompilerProject project = cache.getProject();

        IDefinition definition = fillInExpressionDefinition(node, cache, scope, filter, context);
        if (definition != null)
        {
            return definition;
        }
        
        IDefinition resolvedFunction = null;
        
        ExpressionNodeBase nameNode = node.getNameNode();
		
		// First check for super(); since super() itself is not a real function in the code:
        // it's actually calling the appropriate parent class constructor.
		if (node.isCallToSuper())
		{
			IASNode containingFunction = node.getAncestorOfType(FunctionNode.class);
			// The asserts document that a super() call is expected inside a constructor of a
			// class; with asserts off a missing ancestor fails on the cast below.
			assert (containingFunction instanceof FunctionNode);
			
			if (((FunctionNode)containingFunction).isConstructor())
			{
				// get current class definition first so we can find its parent
				IASNode classNode = nameNode.getAncestorOfType(ClassNode.class);
				assert (classNode instanceof ClassNode);
				IClassDefinition classDefinition = ((ClassNode) classNode).getDefinition();
				IClassDefinition baseClassDefinition = classDefinition.resolveBaseClass(project);
				
				if ((baseClassDefinition instanceof ClassDefinition))
				{
					IDefinition baseClassConstructor = ((ClassDefinition)baseClassDefinition).getConstructor();
	
					// we have to set it to name explicitly as there no
					// normal way to resolve it as it's not a real function
					cache.setDefinition(nameNode, baseClassConstructor);
					cache.setDefinition(node, baseClassDefinition);
					return baseClassDefinition;
				}
			}
    
			// Now this node must have an error.
			cache.setDefinition(node, null);
			return null;
		}
        
        // NOTE: If a new expression is being used then assume it is a class.
        if (resolvedFunction == null)  
        {
        	ASDefinitionFilter allFunctionsFilter = ASDefinitionFilter.createAllFunctionsFilter(new NodeFilterContext(context));
            resolvedFunction = fillInDefinitionInformation(nameNode, cache, scope, allFunctionsFilter, context);
			// With "new" an unresolved name may be a class rather than a function, so the search
			// is repeated with all symbols allowed.
			if (resolvedFunction == null && node.getNewKeywordNode() != null)
			{
				// the user could be trying to instantiate a class that doesn't exist yet.
				// search for the class that matches.
				ASDefinitionFilter allSymbolsFilter = ASDefinitionFilter.createAllSymbolsFilter(new NodeFilterContext(context));
				resolvedFunction = fillInDefinitionInformation(nameNode, cache, scope, allSymbolsFilter, context);
			}
        }
        
        // Looks the name up again with a functions filter built from the raw context; because the
        // cache already holds the name node, this normally returns the earlier result.
        ASDefinitionFilter allFunctionsFilter = ASDefinitionFilter.createAllFunctionsFilter(context);
        IDefinition nameDefinition = fillInDefinitionInformation(nameNode, cache, scope, allFunctionsFilter, context);
        
        if (resolvedFunction != null && resolvedFunction instanceof IFunctionDefinition)
        {
            IFunctionDefinition function = (IFunctionDefinition) resolvedFunction;

            definition = function.resolveReturnType(project);
            cache.setDefinition(node, definition);
        	return definition;
        }

		if (resolvedFunction != null && resolvedFunction instanceof IVariableDefinition)
        {
            definition = ((IVariableDefinition)resolvedFunction).resolveType(project);
			cache.setDefinition(node, definition);
            return definition;
        }
        
        // "new Vector.<T>()" resolves to the applied vector type itself, which becomes the call's
        // type.
        if (nameDefinition != null && nameDefinition instanceof IAppliedVectorDefinition)
        {
            cache.setDefinition(node, nameDefinition);
            return nameDefinition;
        }

        if (nameDefinition != null && nameDefinition instanceof IClassDefinition)
        {
            IClassDefinition classDefinition = (IClassDefinition)nameDefinition;

            // The name node gets the constructor while the call node
            // gets the class definition.
            IFunctionDefinition constructorDefinition = ((ClassDefinition)nameDefinition).getConstructor();

            cache.setDefinition(nameNode, constructorDefinition);
            cache.setDefinition(node, classDefinition);
            return classDefinition;
        }
        
        // Only called to Super, the classnode this function is in has the reference.  
        if (nameNode instanceof ILanguageIdentifierNode && ((ILanguageIdentifierNode)nameNode).getKind() == ILanguageIdentifierNode.LanguageIdentifierKind.SUPER)
        {
            ClassNode containingClass = (ClassNode)node.getAncestorOfType(ClassNode.class);        
            if (containingClass != null)
            {    
	            IClassDefinition classDefinition = (IClassDefinition) (containingClass.getDefinition());
	            IClassDefinition baseClass = classDefinition.resolveBaseClass(project);
	            if (baseClass != null)
	            {
	                String baseClassBaseName = baseClass.getBaseName();     
	                allFunctionsFilter = ASDefinitionFilter.createAllFunctionsFilter(new NodeFilterContext(context));
	                // The base class constructor is found as the member named like the class
	                // itself, for example "Base" inside class Base.
	                IDefinition constructorDefinition = MemberedDefinitionUtils.getMemberByName(baseClass, project, baseClassBaseName, allFunctionsFilter);
	                cache.setDefinition(nameNode, constructorDefinition);
	                cache.setDefinition(node, baseClass);
	                return baseClass;
	            }
            }
        }
        else if (resolvedFunction instanceof IClassDefinition && ("Object".equals(resolvedFunction.getQualifiedName()) ||
																	"Array".equals(resolvedFunction.getQualifiedName())))
		{
			// NOTE: This use-case is necessary when the function definition is "Array" or "Object".
			cache.setDefinition(node, resolvedFunction);
			return resolvedFunction;
		}

		// Last fallback uses the caller's filter; this re-query may still hit the name node's
		// cached entry from above.
		nameDefinition = fillInDefinitionInformation(nameNode, cache, scope, filter, context);
		if (nameDefinition instanceof IVariableDefinition)
		{
			IVariableDefinition variable = (IVariableDefinition) nameDefinition;
			
			definition = variable.resolveType(project);
			// Only when the variable's type is Class is the call node cached as the variable; the
			// variable is returned either way.
			if (definition != null && definition.getQualifiedName().equals("Class"))
			{
				// If the definition is "Class" then variable points to a Class.
				cache.setDefinition(node, variable);
			}
			
			return variable;
		}
			
		if (nameDefinition instanceof IInterfaceDefinition)
		{
			cache.setDefinition(node, nameDefinition);
			return nameDefinition;
		}
		
        // This node must have an error.
        cache.setDefinition(node, null);
        return null;
    }

	/**
	 * Get the definition for the function object.
	 * 
	 * @param node Tree node to get the definition for functions assigned as expressions.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInFunctionObjectDefinition(FunctionObjectNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		IDefinition definition = fillInExpressionDefinition(node, cache, scope, filter, context);
	    if (definition != null)
	    {
	    	return definition;
	    }
	    
		ICompilerProject project = cache.getProject();
		
		IDefinition functionDef = project.getBuiltinType(BuiltinType.FUNCTION);
		cache.setDefinition(node, functionDef);
		return functionDef;
	}
	
	/**
	 * Get the definition for the identifier.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInIdentifierDefinition(IdentifierNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        IDefinition definition = fillInExpressionDefinition(node, cache, scope, filter, context);
        if (definition != null)
        {
            return definition;
        }

		ICompilerProject project = cache.getProject();
		
        // "arguments" or "rest"
        String name = node.getName();
        // "arguments" and "rest" inside a function are treated as Array without a scope search, so
        // a local variable with either name will also resolve to Array here.
        if (node.getAncestorOfType(FunctionNode.class) != null
                && ((name.compareTo("arguments") == 0) || (name.compareTo("rest") == 0)))
        {
            IDefinition arrayDef = project.getBuiltinType(BuiltinType.ARRAY);
            cache.setDefinition(node, arrayDef);    
            return arrayDef;
        }

        IASNode parent = node.getParent();
        // Handle the name node of a meta tag.
        if (parent instanceof BaseDefinitionMetaTagNode)
        {
            BaseDefinitionMetaTagNode parentMetaTagNode = (BaseDefinitionMetaTagNode) parent;
            if (parentMetaTagNode.getNameNode() == node)
            {
                IDefinition metaTagDefiniton = parentMetaTagNode.getDefinition();
                cache.setDefinition(node, metaTagDefiniton);
                return metaTagDefiniton;
            }
        }
        
        // Handle the event node of an effect tag.
		if (parent instanceof EffectTagNode)
		{
            EffectTagNode parentEffectTagNode = (EffectTagNode) parent;
            if (parentEffectTagNode.getEventNode() == node)
            {
                IDefinition effectIDefinition = parentEffectTagNode.getDefinition();
            	// The cast assumes an effect tag's definition is an EffectDefinition.
            	EffectDefinition effectDefinition = (EffectDefinition)effectIDefinition;
            	IEventDefinition eventDefinition = effectDefinition.resolveEvent(project);
            	cache.setDefinition(node, eventDefinition);
                return eventDefinition;
            }
		}
		
		if (parent instanceof PackageNode)
		{
			// search the packageName index.
            IPackageDefinition packageDefinition = null;
			IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor(project);
			if (cmProject != null)
			{
				// A package name is looked up in the package name index, not the scope; with no
				// code model project or index it falls through to the normal scope search.
				IPackageNameIndex packageNameIndex = (IPackageNameIndex)cmProject.getIndex("packageName");
				if (packageNameIndex != null)
					packageDefinition = packageNameIndex.getByQualifiedName(name);
			}
			if (packageDefinition != null)
			{
                cache.setDefinition(node, packageDefinition);
                return packageDefinition;
			}
		}
		
		// Base class, interface and type references only search the containing scopes.
		boolean skipInherit = false;
		boolean checkNamespace = true;
		if (parent instanceof ClassNode && node == ((ClassNode) parent).getBaseClassNode())
		{
			skipInherit = true; // leave check for namespace as part of filter
			filter.setFindOpenNamespacesInScope(false); // but don't look for open namespaces
			checkNamespace = false;
		}

		if (!skipInherit && parent instanceof ContainerNode && parent.getParent() instanceof ClassNode && parent == ((ClassNode)parent.getParent()).getInterfacesNode() ) 
		{
            skipInherit = true;
		    filter.setFindOpenNamespacesInScope(false); // but don't look for open namespaces
		    checkNamespace = false;
		}

		if (!skipInherit && parent instanceof ContainerNode && parent.getParent() instanceof InterfaceNode && parent == ((InterfaceNode)parent.getParent()).getBaseInterfacesNode()) 
		{
            skipInherit = true;
		    filter.setFindOpenNamespacesInScope(false); // but don't look for open namespaces
		    checkNamespace = false;
		}

		if (!skipInherit && parent instanceof BaseTypedDefinitionNode && node == ((BaseTypedDefinitionNode)parent).getTypeNode()) 
		{
	        skipInherit = true;
            filter.setFindOpenNamespacesInScope(false); // but don't look for open namespaces
            checkNamespace = false;
		}
		
		// The class name itself does not use open namespaces.
		if (parent instanceof ClassNode)
		{
			if (node == ((ClassNode) parent).getNameExpressionNode())
			{
	            filter.setFindOpenNamespacesInScope(false); // but don't look for open namespaces
	            checkNamespace = false;
			}
		}
		
        // Need to overwrite some filter information for
        // identifiers to get the namespaces being used.
        ASDefinitionFilter identifierFilter = new ASDefinitionFilter(filter);
		if (skipInherit)
			identifierFilter.setSearchScopeRule(ASDefinitionFilter.SearchScopeValue.CONTAINING_SCOPES);
        
        if (checkNamespace && filter.getClassification() != ClassificationValue.NAMESPACES)
        {
	        if (parent instanceof IDefinitionNode && ((IDefinitionNode) parent).getNamespace() != null)
	    	{
	    		boolean forward = true;
	    		// The initial value of a variable is resolved without the variable's own
	    		// namespace, since it refers to other definitions, not to the declaration.
	    		if (parent instanceof BaseVariableNode && ((BaseVariableNode)parent).getAssignedValueNode() == node)
	    		{
	    			forward = false;
	    		}
	        	if (forward)
	        	{
	        		// TODO: This doesn't consider multiple definitions.
	        		IDefinition parentDefinition = ((IDefinitionNode) parent).getDefinition();
	                // Widens the access rule with the declaration's namespace so a name declared
	                // in a custom namespace can find itself.
	                INamespaceDefinition resolveNamespace = parentDefinition.resolveNamespace(project);
			   		if (resolveNamespace != null)
			   		{
	        			AccessValue accessValue = ASDefinitionFilter.AccessValue.unionAccessRules(identifierFilter.getPrimaryAccessRule(),
	        																					  ASDefinitionFilter.AccessValue.createAccessRule(resolveNamespace));
	        			identifierFilter.setPrimaryAccessRule(accessValue);
			   		}
	        	}
	        }
        }
        
        IDefinition def = ASScopeUtils.findDefinitionByName(scope, project, name, identifierFilter);
        
        cache.setDefinition(node, def);
        return def;
	}
	
    // NOTE: The following nodes are language identifier types.
    
	/**
	 * Get the definition for the node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInLanguageIdentifierDefinition(LanguageIdentifierNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        // The identifier lookup is tried first; the language-identifier cases below only apply
        // when it finds nothing.
        IDefinition definition = fillInIdentifierDefinition(node, cache, scope, filter, context);
        if (definition != null)
        {
            return definition;
        }

		ICompilerProject project = cache.getProject();

        if (node.getKind() == ILanguageIdentifierNode.LanguageIdentifierKind.ANY_TYPE)
        {
            IDefinition anyDef = project.getBuiltinType(BuiltinType.ANY_TYPE);
            cache.setDefinition(node, anyDef);
            return anyDef;  
        }
        
        // "..." (will be instance of IdentifierNode)
        if (node.getAncestorOfType(FunctionNode.class) != null)
        {
            String name = node.getName();
            // The rest parameter marker "..." inside a function resolves to Array.
            if (name.compareTo("...") == 0)
            {
                IDefinition arrayDef = project.getBuiltinType(BuiltinType.ARRAY);
                cache.setDefinition(node, arrayDef);
                return arrayDef;
            }
        }
        
        return fillInIdentifierDefinition(node, cache, scope, filter, context);
	}
	
    /**
	 * Get the definition for the node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInNamespaceIdentifierDefinition(NamespaceIdentifierNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        // Check to see if already cached: there can be circular references.
        IDefinition definition = cache.getDefinition(node);
        if (definition != null)
        {
            return definition;
        }

        // Resolve built-in namespaces such as AS3.
        IDefinition namespace = resolveLanguageNamespace(node, cache);
        if (namespace != null)
        {
        	return namespace;
        }
        
        // Get the definition for the namespace.
		ICompilerProject project = cache.getProject();
        
        String name = node.getName();
        // These setters change the caller's filter in place, so later lookups reusing it also
        // search only namespaces without open namespaces.
        filter.setClassification(ClassificationValue.NAMESPACES);
        // Need to overwrite some filter information to perform an optimized search.
        filter.setFindOpenNamespacesInScope(false);
        IDefinition def = ASScopeUtils.findDefinitionByName(scope, project, name, filter);
        
        cache.setDefinition(node, def);
        return def;
	}

	/**
	 * Get the definition for this qualified name expression node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInQualifiedNameExpressionDefinition(QualifiedNameExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        // Check to see if already cached: there can be circular references.
        IDefinition definition  = cache.getDefinition(node);
        if (definition != null)
        {
            return definition;  
        }

		// A wildcard import does not name a single definition.
		if (node.getParent() instanceof ImportNode)
		{
			ImportNode importNode = (ImportNode)node.getParent();
			if (importNode.isWildcardImport())
			{
				cache.setDefinition(node, null);
				return null;
			}
		}

		ICompilerProject project = cache.getProject();
        if (project != null)	
		{
			ASProjectScope projectScope = (ASProjectScope) project.getScope();
        	String name = node.getName();
	        // Qualified names are looked up only in the project scope, not in the local scope.
	        IDefinition def = projectScope.findDefinitionByName(name); 
        	cache.setDefinition(node, def);
        	return def;
		}

        cache.setDefinition(node, null);
        return null;
	}
	
	/**
	 * Get the definition for this literal.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInLiteralDefinition(LiteralNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        IDefinition definition = fillInExpressionDefinition(node, cache, scope, filter, context);
        if (definition != null)
        {
            return definition;
        }

		ICompilerProject project = cache.getProject();
        if (project != null)
        {
			ASProjectScope projectScope = (ASProjectScope) project.getScope();

			// The literal's type name, for example "String" for a string literal, is looked up as
			// a class; any non-class result leaves the node uncached and returns null.
			String literalTypeName = node.getLiteralType().getType().getName();
        	IDefinition defForType = ASScopeUtils.findDefinitionByName(projectScope, project, literalTypeName, filter);
        	if (defForType instanceof IClassDefinition)
        	{
	            IClassDefinition nameDef = (IClassDefinition)defForType;
	            
	            cache.setDefinition(node, nameDef);
	            return nameDef;
			}
        }
        
        return null;
	}
	
	/**
	 * Get the definition for this object literal value pair.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInObjectLiteralValuePairDefinition(ObjectLiteralValuePairNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        // Called only for its cache check; the pair's result comes from the value node, while the
        // name node is decorated but ignored.
        fillInExpressionDefinition(node, cache, scope, filter, context);
	    
        IDefinition valueDefinition;
        
        // Decorate the name node and then the value node.
        ExpressionNodeBase nameNode = (ExpressionNodeBase) node.getNameNode();
        if (nameNode != null)
        {
        	fillInDefinitionInformation(nameNode, cache, scope, filter, context);
        }
        
        ExpressionNodeBase valueNode = (ExpressionNodeBase) node.getValueNode();
        if (valueNode != null)
        {
        	valueDefinition = fillInDefinitionInformation(valueNode, cache, scope, filter, context);
        	if (valueDefinition != null)
        	{
        		return valueDefinition;
        	}
        }
        
        return null;
	}

	/**
	 * Get the definition for this binary operator node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInBinaryOperatorDefinition(BinaryOperatorNodeBase node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        IDefinition definition = fillInExpressionDefinition(node, cache, scope, filter, context);
        if (definition != null)
        { 
            return definition;
        }
        
		ICompilerProject project = cache.getProject();
        
		OperatorType operator = node.getOperator();

        ExpressionNodeBase left = (ExpressionNodeBase) node.getLeftOperandNode();
        ExpressionNodeBase right = (ExpressionNodeBase) node.getRightOperandNode();

        // Comparison and logical operators always give Boolean and typeof gives String, whatever
        // the operands resolve to; the operands are still decorated so their own nodes get cached.
        if (operator != null && (operator.isBooleanOperator() || operator == OperatorType.TYPEOF))
        {
            if (left != null)
            {
	            fillInDefinitionInformation(left, cache, scope, filter, context);
            }
            
            if (right != null)
            {
	            fillInDefinitionInformation(right, cache, scope, filter, context);
            }
            
        	ASDefinitionFilter allClassesFilter = ASDefinitionFilter.createAllClassesFilter(context);
        	if (operator == OperatorType.TYPEOF)
        	{
	            definition = ASScopeUtils.findDefinitionByName(scope, project, "String", allClassesFilter);
        	}
        	else
        	{
	            definition = ASScopeUtils.findDefinitionByName(scope, project, "Boolean", allClassesFilter);
        	}
        }
        else if (operator != null && operator == OperatorType.AS)
        {
            if (left != null)
            {
	            fillInDefinitionInformation(left, cache, scope, filter, context);
            }
            
            if (right != null)
            {
	            fillInDefinitionInformation(right, cache, scope, filter, context);
            }
            
            // For "x as T" the result type is whatever the right operand resolved to, not the left
            // value.
            definition = cache.getDefinition(right);
            cache.setDefinition(node, definition);
            return definition;
        }
        else
        {
			// Plain assignment needs getter and setter swapping: the left side is written, so a
			// getter match is retried as a setter, and the right side is read, so a setter match
			// is retried as a getter.
			boolean isEquals = operator == OperatorType.ASSIGNMENT;

	        // A copy taken before the assignment branch may replace or change the filter, used
	        // below to retry the right operand with the original rules.
	        ASDefinitionFilter savedFilter = new ASDefinitionFilter(filter);
        	
            if (left != null)
            {
	            // For non-assignment operators the left result is overwritten by the right
	            // operand's, so the expression takes the type of its right side.
	            definition = fillInDefinitionInformation(left, cache, scope, filter, context);
                cache.setDefinition(left, definition);
                if (isEquals && definition instanceof IGetterDefinition)
                {
    				ASDefinitionFilter filter2 = new ASDefinitionFilter(filter);
            		filter2.setClassification(ASDefinitionFilter.ClassificationValue.SETTERS);
            		// The getter result was just cached on the left node, so it is removed before
            		// the setter search or the cache would return the getter again.
            		cache.removeDefinitions(left);
                	definition = fillInDefinitionInformation(left, cache, scope, filter2, context);
                }
                
                if (isEquals && definition instanceof IVariableDefinition) 
                {
                	if(((IVariableDefinition)definition).getTypeAsDisplayString().equals("Function"))
                	{
	            		// Assigning to a variable of type Function means the right side should be
	            		// searched as a function, so the filter is swapped for a functions-only
	            		// one.
	            		filter = ASDefinitionFilter.createAllFunctionsFilter(filter.getContext());
                	}
                }
            }
            
	        if (right != null)
	        {
		        definition = fillInDefinitionInformation(right, cache, scope, filter, context);
				if (isEquals && definition instanceof ISetterDefinition)
				{							
					// Changes the shared filter in place; the saved copy keeps the original
					// classification for the retry below.
					filter.setClassification(ASDefinitionFilter.ClassificationValue.GETTERS);
					cache.removeDefinitions(right);
					definition = fillInDefinitionInformation(right, cache, scope, filter, context);
				}
	        }
	        
	        // Retry the right operand with the original filter.
	        if (definition == null && right != null)
	        {
	        	definition = fillInDefinitionInformation(right, cache, scope, savedFilter, context);
	        }

	        // Use the type of a variable.
	        if (definition instanceof IVariableDefinition)
	        {
	        	definition = ((IVariableDefinition) definition).resolveType(project);
	        }
        }
        
        // String concatenation case (left instanceof String && right instanceof *)
        if (operator == OperatorType.PLUS || operator == OperatorType.PLUS_ASSIGNMENT)
        {
        	IDefinition leftDef = cache.getDefinition(left);

        	if (leftDef instanceof IVariableDefinition)
        	{
	            leftDef = ((IVariableDefinition) leftDef).resolveType(project);
        	}
        	
        	if (leftDef != null && leftDef.getQualifiedName().equals("String"))
        	{
        		definition = leftDef;
        	}
        }

        cache.setDefinition(node, definition);
        return definition;
	}
	
	/**
	 * Get the definition for this member access expression node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInMemberAccessExpressionDefinition(MemberAccessExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		// Check to see if already cached: there can be circular references.
		IDefinition definition = cache.getDefinition(node);
		if (definition != null)
		{
			return definition;
		}
		
		// First save away the left node definition becuase it is used to look at the accesss
		// of the right operand side of the expression.
		IDefinition objectDefinition = decorateLeftExpression(node, cache, scope, context);
		
		IASNode parent = node.getParent();
		
		// NOTE: All other language class names will be treated as variables.
		if (objectDefinition instanceof ClassDefinition || objectDefinition instanceof InterfaceDefinition)
		{
			if (parent instanceof ClassNode)
			{
				if(((ClassNode)parent).getBaseClassNode() == node)
					return(null);  // base class reference
			}
			else if ((parent instanceof TransparentContainerNode) && (parent.getParent() instanceof ITypeNode))
			{
				// "implements" clause reference
				return(null);  
			}
		}

		ICompilerProject project = cache.getProject();
		
        ExpressionNodeBase left = (ExpressionNodeBase) node.getLeftOperandNode();
		ExpressionNodeBase right = (ExpressionNodeBase) node.getRightOperandNode();
		
        // If the left node is a super node then use the definition of
        // the super instead of using the script pointed by the expression.
		IFilterContext filterContext;
		// For "super.x" the member is looked up on the type of super rather than in this node's
		// context, so overridden members of the base are found.
		if (node.isSuper(left))
		{
			IDefinition leftType = left.resolveType(project);
			
			filterContext = new DefinitionFilterContext(leftType);
		}
		else
		{
			filterContext = new NodeFilterContext(context);
		}
		
		ASDefinitionFilter memberFilter = ASDefinitionFilter.createMemberFilter(left, objectDefinition, filter.getClassification(), project, filterContext);
		// A user namespace chosen by an enclosing expression carries over to the member lookup.
		if (filter.isUserDefinedNamespace())
		{
			memberFilter.setPrimaryAccessRule(filter.getPrimaryAccessRule());
		}
		
		// If the defintion is a variable then find the type of the variable.
		if (objectDefinition instanceof IVariableDefinition)
		{
			objectDefinition = ((IVariableDefinition) objectDefinition).resolveType(project);
		}
		else if (objectDefinition instanceof IFunctionDefinition && "Function".equals(((IFunctionDefinition)objectDefinition).getQualifiedName()))
		{
			// Use built-in Function object which when resolved gives object with "apply".
			objectDefinition = project.getBuiltinType(BuiltinType.FUNCTION);
		}
		
		// First handle explicit IdentifierNodes
		if (objectDefinition instanceof IMemberedDefinition && right instanceof IdentifierNode)
		{
			IdentifierNode idNode = (IdentifierNode)right;
			String name = idNode.getName();
			// An empty right name, as in "a." while typing, has nothing to look up.
			if (name.length() == 0)
				return null;
			IMemberedDefinition memberedNode = (IMemberedDefinition)objectDefinition;

			// A package's members may be of any kind, so the classification is opened to all.
			if (objectDefinition instanceof IPackageDefinition)
			{
				memberFilter.setClassification(ASDefinitionFilter.ClassificationValue.ALL);
			}

			IDefinition member = MemberedDefinitionUtils.getMemberByName(memberedNode,
																		 project,
																		 name,
																		 memberFilter);
		
			// Check if the member is defined.
			if (member != null)
			{
				// Set the definitions for both right and node.
				cache.setDefinition(right, member);
				cache.setDefinition(node, member);
				return member;
			}
			else if (objectDefinition instanceof IClassDefinition && objectDefinition.hasModifier(ASModifier.DYNAMIC))
			{
				// If this is a dynamic class, assume the identifier is any_type.
				IDefinition anyDef = project.getBuiltinType(BuiltinType.ANY_TYPE);
				cache.setDefinition(node, anyDef);
				cache.setDefinition(right, anyDef);
				return anyDef;
			}
		}
		else if (right instanceof NamespaceAccessExpressionNode && objectDefinition != null)
		{
			definition = fillInDefinitionInformation(right, cache, scope, filter, context);
			if (definition instanceof INamespaceDefinition)
			{
				// This changes memberFilter after its last use, so it does not affect the returned
				// result.
				memberFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule((INamespaceDefinition) definition));
			}
				
			return definition;
		}
		else if (right instanceof DynamicAccessNode && 
				((DynamicAccessNode)right).getLeftOperandNode() instanceof IOperatorNode &&
	    		(OperatorType.AT.equals(((IOperatorNode)((DynamicAccessNode)right).getLeftOperandNode()).getOperator())))
		{
			definition = fillInDefinitionInformation(right, cache, scope, filter, context);
			if (definition != null)
			{
				return definition;
			}
		}
		
		// Attempt to find a fully-qualified name of the entire MemberAccessExpressionNode,
        // limited to the case when the objectDefinition cannot be found.
		if (objectDefinition == null)
		{
	        String fullName = node.getDisplayString();
			definition = ASScopeUtils.findDefinitionByName(scope, project, fullName, filter);
			if (definition != null)
			{
				cache.setDefinition(node, definition);  
				cache.setDefinition(right, definition);  
				return definition;
			}
		}
		
		cache.setDefinition(node, null);
		return null;
	}
	
	/**
	 * Get the definition for the node and decorate the sub-tree.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition decorateLeftExpression(MemberAccessExpressionNode node, ASDefinitionCache cache, IASScope scope, IASNode context)
	{
		ICompilerProject project = cache.getProject();

		IDefinition definition;
		ExpressionNodeBase left = (ExpressionNodeBase) node.getLeftOperandNode();
		IDefinition objectDefinition = cache.getDefinition(left);
		// A type annotation whose left identifier equals the name of the
		// declared variable or accessor must not resolve to that declaration itself.
		// Also handle the left identifier being a package name.
		boolean leftIsInsane = false;
		// Package names are looked up in the package name index first because a scope search would
		// not find a bare package identifier.
		if (objectDefinition == null && left instanceof IdentifierNode)
		{
			String leftIdentifier = ((IdentifierNode)left).getName();

			if ((leftIdentifier != null) && !leftIdentifier.equals(""))
			{
				IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor(project);
				if (cmProject != null)
				{
					IPackageNameIndex packageNameIndex = (IPackageNameIndex)cmProject.getIndex("packageName");
					if (packageNameIndex != null)
						objectDefinition = packageNameIndex.getByQualifiedName(leftIdentifier);
				}
				
				ExpressionNodeBase topLevelExpression = null;
				IASNode parent;
				
				// First find the top-level MemberAccessExpression node
				IASNode current = node;
				// Climbs to the outermost expression so that, for example, "a.b.C" used as a type
				// finds the declaration holding the whole chain, not just "a.b".
				while(current.getParent() != null && current.getParent() instanceof ExpressionNodeBase)
				{
					current = current.getParent();
				}
				topLevelExpression = (ExpressionNodeBase)current;
				parent = topLevelExpression.getParent();
				
				// Now find the parent of the first node
				Object declaration = null;
				if(parent instanceof VariableNode && topLevelExpression == ((VariableNode)parent).getTypeNode())
				{
					declaration = (VariableNode)parent;
				}
				else if(parent instanceof AccessorNode && ((AccessorNode)parent).isGetter() && topLevelExpression == ((AccessorNode)parent).getTypeNode())
				{
					declaration = (AccessorNode)parent;
				}
				else if(parent instanceof ParameterNode && topLevelExpression == ((ParameterNode)parent).getTypeNode() &&
						parent.getParent() instanceof ContainerNode && parent.getParent().getParent() instanceof AccessorNode &&
						((AccessorNode)parent.getParent().getParent()).isSetter())
				{
					declaration = (AccessorNode)parent.getParent().getParent();
				}
	
				if(declaration != null)
				{
					String variableName = ((IVariableNode)declaration).getName();
					if(variableName != null && variableName.equals(leftIdentifier))
					{
						leftIsInsane = true;  // yep, this is one of those cases
					}
				}
			}
		}
        
		if (!leftIsInsane && objectDefinition == null)
		{
			// Decorate the left node with types, functions and variables.
			ASDefinitionFilter objectsFilter = ASDefinitionFilter.createAllSymbolsFilter(new NodeFilterContext(context));
			objectsFilter.setClassification(ClassificationValue.TYPES_FUNCTIONS_AND_VARIABLES);
			objectDefinition = fillInDefinitionInformation(left, cache, scope, objectsFilter, context);
		}
		
        // Cache the left definition, even if none was found.
		cache.setDefinition(left, objectDefinition);
        definition = objectDefinition;

		return definition;
	}

	/**
	 * Get the definition for this full name node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInFullNameDefinition(FullNameNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        // Check to see if already cached: there can be circular references.
        IDefinition definition = cache.getDefinition(node);
        if (definition != null)
        {
            return definition;
        }
        
		definition = fillInMemberAccessExpressionDefinition(node, cache, scope, filter, context);
		if (definition != null)
		{
			return definition;
		}
		
		// MemberAccessExpressionNode didn't resolve, now search using FullName in scope.
		String fullName = node.getName();
		definition = ASScopeUtils.findDefinitionByName(scope, cache.getProject(), fullName, filter);
        if (definition != null)
        {
			cache.setDefinition(node, definition);
            
            // Now cache the last IdentifierNode with the full definition.
            // The last child node is the right node, which could be a fullName,
            // so follow the right nodes until a node that is not a full name.
            ExpressionNodeBase currentNode = node;
            // In "a.b.c" the right operand may itself be a full name, so right links are followed
            // down to the last identifier, "c", which gets the full definition.
            while (currentNode instanceof FullNameNode)
            {
                currentNode = (ExpressionNodeBase) ((FullNameNode)currentNode).getRightOperandNode();
            }
            
            // Add the definition to the last identifier in the full name.
            if (currentNode != null)
            {
            	cache.setDefinition(currentNode, definition);
            }

            return definition;
        }
        
        return null;
	}
	
	/**
	 * Get the definition for this qualified namespace expression node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInQualifiedNamespaceExpressionDefinition(QualifiedNamespaceExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		// Check to see if already cached: there can be circular references.
		IDefinition definition = cache.getDefinition(node);
		if (definition != null)
		{
			return definition;
		}
		
        CompilerProject project = (CompilerProject) cache.getProject();

        if (project != null)
		{
        	String name = node.getName();
	        IDefinition def = project.getScope().findDefinitionByName(name);
	        if (def instanceof INamespaceDefinition)
	        {
				// Set the definitions for both right and node.
				cache.setDefinition(node, def);  
				// and right
				ExpressionNodeBase right = (ExpressionNodeBase) node.getRightOperandNode();
				cache.setDefinition(right, def);
	        	return def;
	        }
		}
		
        return null;
	}
	
	/**
	 * Get the definition for this namespace access expression node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInNamespaceAccessExpressionDefinition(NamespaceAccessExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        // Check to see if already cached: there can be circular references.
        IDefinition definition = cache.getDefinition(node);
        if (definition != null)
        {
            return definition;
        }

        ExpressionNodeBase left = (ExpressionNodeBase) node.getLeftOperandNode();
        ExpressionNodeBase right = (ExpressionNodeBase) node.getRightOperandNode();

        IASNode parent = node.getParent();
		IDefinition rightDefinition = null;
		
		if (left instanceof NamespaceIdentifierNode)
		{
		    // The namespace scoping path only applies inside a member access with a non-empty
		    // right name; otherwise the expression is treated as a property of "this".
		    if (parent instanceof MemberAccessExpressionNode && right instanceof IIdentifierNode && ((IIdentifierNode) right).getName().length() > 0)
		    {
				ASDefinitionFilter allNamespacesFilter = ASDefinitionFilter.createAllNamespacesFilter(context);
				// Private access lets namespaces declared privately in the current class be found.
				allNamespacesFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.PRIVATE);
				
				IDefinition ns = fillInDefinitionInformation(left, cache, scope, allNamespacesFilter, context);
				if (ns instanceof INamespaceDefinition)
				{
					cache.setDefinition(left, ns);
					// There are two cases to consider, getting a scoped name or
					// getting the left most member access expression node.
					// If this node is the right operand node then there is
					// no need to continue on with the expression, otherwise
					// keep on scoping down for the entire
					// namespace access expression.
		        	if (((MemberAccessExpressionNode) parent).getRightOperandNode() == node)
		        	{
			        	definition = cache.getDefinition(((MemberAccessExpressionNode) parent).getLeftOperandNode());
			        	if (definition instanceof IVariableDefinition)
			        	{
			        		definition = ((IVariableDefinition) definition).resolveType(cache.getProject());
			        	}
			        	
			        	if (definition instanceof MemberedDefinition)
			        	{
			        		// Look up the member using the namespace as access rule.
			        		ICompilerProject project = cache.getProject();
			        		String name = ((IIdentifierNode) right).getName();
			        		
			        		ASDefinitionFilter allSymbolsFilter = ASDefinitionFilter.createAllSymbolsFilter(new NodeFilterContext(context));
			        		allSymbolsFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule((INamespaceDefinition) ns));
			        		rightDefinition = MemberedDefinitionUtils.getMemberByName((MemberedDefinition) definition,
			        																  project,
			        																  name,
			        																  allSymbolsFilter);
							cache.setDefinition(right, rightDefinition);
			        	}
		        	}
		        	else
		        	{
						// A copy keeps the namespace rule off the caller's filter while the right
						// side is searched.
						ASDefinitionFilter newFilter = new ASDefinitionFilter(filter);
						newFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule((INamespaceDefinition) ns));
			        	rightDefinition = fillInDefinitionInformation(right, cache, scope, newFilter, context);
						cache.setDefinition(right, rightDefinition);
		        	}
				}
		    }
		    else
		    {
		    	// A namespace access expression by itself should search for the property on "this".
		    	LanguageIdentifierNode thisNode = LanguageIdentifierNode.buildThis();
				// Builds a synthetic "this.<right>" member access so a bare "ns::name" resolves as
				// a property of the enclosing instance; the token kind and the -1 positions are
				// passed as given and the node is never attached to the tree.
				ASToken token = new ASToken(35, -1, -1, -1, -1, ".");
		    	MemberAccessExpressionNode maNode = new MemberAccessExpressionNode(thisNode,
		    																	token,
		    																	right);
		    	// The cast assumes the left namespace identifier resolves to a namespace
		    	// definition or null; any other definition kind would throw ClassCastException
		    	// here.
		    	INamespaceDefinition namespaceDefinition = (INamespaceDefinition) getDefinition(left, cache);
		    	ASDefinitionFilter.AccessValue accessValue = ASDefinitionFilter.AccessValue.createAccessRule(namespaceDefinition);
		    	// This mutates the caller's filter, so the namespace access rule stays in effect
		    	// for any later lookup that reuses the same filter instance.
		    	filter.setPrimaryAccessRule(accessValue);
		    	rightDefinition = fillInDefinitionInformation(maNode, cache, scope, filter, context);
		    }
		}

		// The node always gets the right side's definition, which stays null if the namespace did
		// not resolve.
		cache.setDefinition(node, rightDefinition);
		return rightDefinition;
	}
	
	/**
	 * Get the definition for this config expression node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInConfigExpressionDefinition(ConfigExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        ExpressionNodeBase left = (ExpressionNodeBase) node.getLeftOperandNode();
        ExpressionNodeBase right = (ExpressionNodeBase) node.getRightOperandNode();

		IDefinition leftDefinition = cache.getDefinition(left);
		// A cache hit for the left side skips a second search.
		if (leftDefinition == null)
		{
			// Use the original filter to find the namespace on the left.
			leftDefinition = fillInDefinitionInformation(left, cache, scope, filter, context);
			cache.setDefinition(left, leftDefinition);
		}
		
		if (leftDefinition instanceof INamespaceDefinition)
    	{
    		ASDefinitionFilter.AccessValue accessValue = ASDefinitionFilter.AccessValue.createAccessRule((INamespaceDefinition) leftDefinition);
    		// This changes the caller's filter in place before searching the right side inside the
    		// config namespace.
    		filter.setPrimaryAccessRule(accessValue);
    		
			IDefinition rightDefinition = fillInDefinitionInformation(right, cache, scope, filter, context);
			cache.setDefinition(right, rightDefinition);
			cache.setDefinition(node, rightDefinition);
			return rightDefinition;
    	}

        return null;
	}
	

	/**
	 * Get the definition for this ternary operator node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInTernaryOperatorDefinition(TernaryOperatorNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        ExpressionNodeBase left = (ExpressionNodeBase) node.getLeftOperandNode();
        ExpressionNodeBase right = (ExpressionNodeBase) node.getRightOperandNode();
        ExpressionNodeBase conditional = (ExpressionNodeBase) node.getConditionalNode();
        
        if (left != null)
        {
        	fillInDefinitionInformation(left, cache, scope, filter, context);
        }
        
        if (right != null)
        {
        	fillInDefinitionInformation(right, cache, scope, filter, context);
        }
        
        if (conditional != null)
        {
        	fillInDefinitionInformation(conditional, cache, scope, filter, context);
        }
		
        // The ternary's definition is taken from the left branch only; all three parts are
        // decorated first so their nodes are cached.
        return cache.getDefinition(left);
	}

	/**
	 * Get the definition for this unary operator node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInUnaryOperatorDefinition(UnaryOperatorNodeBase node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
        IDefinition definition = fillInExpressionDefinition(node, cache, scope, filter, context);
        if (definition != null)
        {
            return definition;
        }

		ICompilerProject project = cache.getProject();
		
		OperatorType operator = node.getOperator();

		// typeof always gives String and delete gives Boolean; other unary operators take the
		// operand's type.
		if (operator == OperatorType.TYPEOF)
		{
			definition = project.getBuiltinType(BuiltinType.STRING);
		}
		else if (operator == OperatorType.DELETE)
		{
			definition = project.getBuiltinType(BuiltinType.BOOLEAN);
		}
		
        ExpressionNodeBase expression = (ExpressionNodeBase) node.getOperandNode();
        if (expression != null)
        {
            fillInDefinitionInformation(expression, cache, scope, filter, context);
            if (definition == null)
            {
            	definition = cache.getDefinition(expression);    	
            }
        }
        
        if (definition instanceof IVariableDefinition)
        {
        	definition = ((IVariableDefinition) definition).resolveType(project);
        }
        
        cache.setDefinition(node, definition);
        return definition;
	}

	/**
	 * Get the definition for this run time name expression node.
	 * The definition will always be null for this so no need to
	 * decorate the subtree.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null always.
	 */
	private static IDefinition fillInRuntimeNameExpressionDefinition(RuntimeNameExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		return null;
	}

	/**
	 * Get the definition for this typed expression node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInTypedExpressionDefinition(TypedExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		ICompilerProject project = cache.getProject();
		
        ExpressionNodeBase collectionNode = (ExpressionNodeBase) node.getCollectionNode();
        ExpressionNodeBase typeNode = (ExpressionNodeBase) node.getTypeNode();
        
        if (collectionNode != null && typeNode != null)
        {
            decorateCollectionType(node, cache, scope, filter, context);
            
            IDefinition typeDefinition = fillInDefinitionInformation(typeNode, cache, scope, filter, context);
            // A name resolving to a constructor is turned into its class, so "Vector.<Foo>" uses
            // class Foo and not Foo's constructor.
            if (typeDefinition instanceof IFunctionDefinition && ((IFunctionDefinition) typeDefinition).isConstructor())
            {
                typeDefinition = ((IFunctionDefinition) typeDefinition).resolveReturnType(project);
            }
            
            // Cache the type definition of the element type.
			cache.setDefinition(typeNode, typeDefinition);
			
			if (typeDefinition != null && typeDefinition instanceof ITypeDefinition)
	        {
	            // Creates the applied vector for the element type, for example Vector.<int> from
	            // int; a non-type element leaves the node uncached and returns null.
	            IDefinition vectorDefinition = AppliedVectorDefinitionFactory.newVector(project, 
	                                                                                   (ITypeDefinition)typeDefinition);
	            cache.setDefinition(node, vectorDefinition);	
	            return vectorDefinition;
	        }
        }
        
        return null;
	}

	/**
	 * Get and add the collection definition for this typed expression node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition decorateCollectionType(TypedExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		ExpressionNodeBase collectionNode = (ExpressionNodeBase) node.getCollectionNode();
		ExpressionNodeBase typeNode = (ExpressionNodeBase) node.getTypeNode();
		
        if (collectionNode == null || typeNode == null)
        {
        	return null;
        }
        
        IDefinition collectionDefinition = fillInDefinitionInformation(collectionNode, cache, scope, filter, context);
        // A plain function cannot be a collection type; only a constructor is mapped to its class.
        if (collectionDefinition instanceof IFunctionDefinition)
        {
            if (((IFunctionDefinition)collectionDefinition).isConstructor())
            {
                ICompilerProject project = cache.getProject();
                collectionDefinition = ((IFunctionDefinition)collectionDefinition).resolveReturnType(project);
            }
            else
            {
                return null;
            }
        }

        cache.setDefinition(collectionNode, collectionDefinition);
        return collectionDefinition;
	}

	/**
	 * Get the definition for this variable expression node.
	 * 
	 * @param node Tree node to get the definition for.
	 * @param cache Cache to add definition information to.
	 * @param scope Scope of definitions to search inside of.
	 * @param filter Defines how and what types of definitions to look for.
	 * @param context Additional information used to optimize searches.
     *
	 * @return The definition or null if none could be found.
	 */
	private static IDefinition fillInVariableExpressionDefinition(VariableExpressionNode node, ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		VariableNode variableNode = (VariableNode) node.getTargetVariable();
        // Takes the definition straight from the target variable node, with no cache entry and no
        // scope search.
        return variableNode.getDefinition();
	}
	
	/**
	 * Create and return a filter which can be used to get the required definition for the given child expression node.
	 * This is mainly used if there is no definition found in the cache and need to perform another search.
	 * 
	 * @param node The node to create a filter for.
	 * @param project ICompilerProject to use to get workspace symbol definition information.
	 * @param decorationNode Parent node used to decorate the tree because it has the source scope.
	 * 
	 * @return the definition filter based on type of node.
	 */
	public static ASDefinitionFilter getDefinitionFilter(ExpressionNodeBase node, ICompilerProject project, ExpressionNodeBase decorationNode)
	{
		ASDefinitionFilter filter = null;
		switch (node.getNodeID())
		{
			case LiteralID:
			case LiteralArrayID:
			case LiteralBooleanID:
			case LiteralIntegerID:
			case LiteralIntegerZeroID:
			case LiteralDoubleID:
			case LiteralNullID:
			case LiteralNumberID:
			case LiteralObjectID:
			case LiteralRegexID:
			case LiteralStringID:
			case LiteralVoidID:
			case LiteralUintID:
			case LiteralXMLID:
			{
				filter = getLiteralDefinitionFilter(node, project, decorationNode);
				break;
			}
			
			case NamespaceIdentifierID:
			{
				filter = getNamespaceIdentifierDefinitionFilter(node, project, decorationNode);
				break;
			}
			
			case QualifiedNamespaceExpressionID:
			{
				filter = getQualifiedNamespaceExpressionDefinitionFilter(node, project, decorationNode);
				break;
			}
	
        	default:
        	{
        		filter = getExpressionDefinitionFilter(node, project, decorationNode);
				break;
        	}
		}
        
        return filter;
	}

	/**
	 * Create and return a filter which can be used to get the required definition for the given child expression node.
	 * This is mainly used if there is no definition found in the cache and need to perform another search.
	 * 
	 * @param node The node to create a filter for.
	 * @param project ICompilerProject to use to get workspace symbol definition information.
	 * @param decorationNode Parent node used to decorate the tree because it has the source scope.
	 * 
	 * @return the definition filter based on type of node.
	 */
	private static ASDefinitionFilter getExpressionDefinitionFilter(ExpressionNodeBase node, ICompilerProject project, ExpressionNodeBase decorationNode)
	{
		// Create filter based on parent context.
		ASDefinitionFilter filter = null;
		IASNode parent = node.getParent();
		
		// First check to see if the definition is a function.
        boolean isFunction = determineIfFunction(decorationNode, project);
		if (isFunction)
		{
			ASDefinitionFilter functionsFilter = ASDefinitionFilter.createAllFunctionsFilter(new NodeFilterContext(decorationNode));
			// A function's name node gets an accessor, getter or setter filter depending on
			// whether the function is a getter, a setter or both.
			if ((parent instanceof FunctionNode) && (((FunctionNode)parent).getNameExpressionNode() == node) && ((FunctionNode)parent).isGetter())
	        {
				// Have to differentiate between an accessor and a getter.
				if(((FunctionNode)parent).isSetter())
				{
					functionsFilter.setClassification(ClassificationValue.ACCESSORS);
				}
				else
				{
					functionsFilter.setClassification(ClassificationValue.GETTERS);
				}
			}
			else if ((parent instanceof FunctionNode) && (((FunctionNode)parent).getNameExpressionNode() == node) && ((FunctionNode)parent).isSetter())
	        {
				functionsFilter.setClassification(ClassificationValue.SETTERS);
			}
	        filter = functionsFilter;
		}
        // Handle the name node of a meta tag.
        else if (parent instanceof BaseDefinitionMetaTagNode)
        {
            BaseDefinitionMetaTagNode parentMetaTagNode = (BaseDefinitionMetaTagNode) parent;
            if (parentMetaTagNode.getNameNode() == node)
            {
            	filter = new ASDefinitionFilter(ClassificationValue.META_TAG_TYPES, SearchScopeValue.ALL_SCOPES, AccessValue.PRIVATE, new NodeFilterContext(decorationNode));
            }
        }

		// The base class expression node and named expression node should give same definitions.
		if ((parent instanceof BaseTypedDefinitionNode) && (((BaseTypedDefinitionNode)parent).getTypeNode() == node))
        {
        	// A type annotation can name a class or an interface.
			filter = ASDefinitionFilter.createAllClassesAndInterfacesFilter(decorationNode);
        }
		else if (parent instanceof ClassNode)
		{
			if (((ClassNode)parent).getBaseClassExpressionNode() == node || ((ClassNode)parent).getNameExpressionNode() == node)
			{
        		filter = ASDefinitionFilter.createAllClassesFilter(decorationNode);
			}
		}
		else if ((parent instanceof InterfaceNode) && (((InterfaceNode)parent).getNameExpressionNode() == node))
        {
    		filter = ASDefinitionFilter.createAllInterfacesFilter(decorationNode);
        }
		else if (parent instanceof TransparentContainerNode)
        {
        	// Transparent containers hold interface references.
			filter = ASDefinitionFilter.createAllInterfacesFilter(decorationNode);
        }
		
		if (filter == null)
		{
			// With no better match, all symbols are searched.
			filter = ASDefinitionFilter.createAllSymbolsFilter(new NodeFilterContext(decorationNode));
		}
		
		// Applies to every filter from this method, so classes marked as excluded can still be
		// resolved.
		filter.setIncludeExcludedClasses(true);
		
		return filter;
	}
	
	/**
	 * Create and return a filter which can be used to get the required definition for the given literal expression node.
	 * This is mainly used if there is no definition found in the cache and need to perform another search.
	 * 
	 * @param node The node to create a filter for.
	 * @param project ICompilerProject to use to get workspace symbol definition information.
	 * @param decorationNode Parent node used to decorate the tree because it has the source scope.
	 *
	 * @return the definition filter based on type of node.
	 */
	private static ASDefinitionFilter getLiteralDefinitionFilter(ExpressionNodeBase node, ICompilerProject project, ExpressionNodeBase decorationNode)
	{
		// All classes need to be inspected.
		return ASDefinitionFilter.createAllClassesFilter(decorationNode);
	}
	
	/**
	 * Create and return a filter which can be used to get the required definition for the given namespace identifier expression node.
	 * This is mainly used if there is no definition found in the cache and need to perform another search.
	 * 
	 * @param node The node to create a filter for.
	 * @param project ICompilerProject to use to get workspace symbol definition information.
	 * @param decorationNode Parent node used to decorate the tree because it has the source scope.
	 * 
	 * @return the definition filter based on type of node.
	 */
	private static ASDefinitionFilter getNamespaceIdentifierDefinitionFilter(ExpressionNodeBase node, ICompilerProject project, ExpressionNodeBase decorationNode)
	{
		// Create a filter that includes all namespace within scope.
		ASDefinitionFilter namespacesFilter = ASDefinitionFilter.createAllNamespacesFilter(decorationNode);
		// Private access lets privately declared namespaces be found too.
		namespacesFilter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.PRIVATE);
		return namespacesFilter;
	}

	/**
	 * Create and return a filter which can be used to get the required definition for the given qualified namespace expression node.
	 * This is mainly used if there is no definition found in the cache and need to perform another search.
	 * 
	 * @param node The node to create a filter for.
	 * @param project ICompilerProject to use to get workspace symbol definition information.
	 * @param decorationNode Parent node used to decorate the tree because it has the source scope.
	 * 
	 * @return the definition filter based on type of node.
	 */
	private static ASDefinitionFilter getQualifiedNamespaceExpressionDefinitionFilter(ExpressionNodeBase node, ICompilerProject project, ExpressionNodeBase decorationNode)
	{
		// Create a filter to search all namespaces.
		ASDefinitionFilter filter = ASDefinitionFilter.createAllNamespacesFilter(node);
		filter.setFindOpenNamespacesInScope(false);
		return filter;
	}

	/**
	 * Determine if the node is a function type.
	 * The true definition of a function involves searching the arguments of the called
	 * function for this node and the qualified names from the parent in the code.
	 * 
	 * For example: if this node is "IFoo(fobj).foo1" then the its parent node is "IFoo(fobj).foo1(b.foo2)"
	 * which is a function call node which leads to this node being a function.
	 * 
	 * @param node Node used to perform a search for the definition based on a parent node context.
	 * @param project ICompilerProject to use to get workspace symbol definition information.
	 * 
	 * @return boolean True if node is function.
	 */
	private static boolean determineIfFunction(ExpressionNodeBase node, ICompilerProject project)
	{
		if (node instanceof LiteralNode)
		{
			return false;
		}
		
		IASNode parent = node.getParent();
		if ((parent instanceof FunctionNode) && (((FunctionNode)parent).getNameExpressionNode() == node))
        {
        	return true;
        }
		
		// A value assigned to a variable of type Function is a function, unless it is an "as" expression.
		if (parent instanceof VariableNode && ((VariableNode)parent).getAssignedValueNode() == node)
		{
			String variableType = ((VariableNode)parent).getVariableType();
			// The declared type is compared as text, so only the exact name "Function" counts.
			if (variableType.equals("Function"))
			{
				// "x as Function" is a cast whose operand need not be a function.
				if ((node instanceof IOperatorNode) && ((IOperatorNode)node).getOperator().equals(OperatorType.AS))
				{
					return false;
				}
				return true;
			}
		}
		
		if ((parent instanceof ContainerNode) && (parent.getParent() instanceof FunctionCallNode))
		{
			// NOTE: The code below assumes that the definition of the function call
			// is a valid function definition.
			
			FunctionCallNode functionCallNode = (FunctionCallNode) parent.getParent();
			// Resolving the call's name here uses the project directly, not the decoration cache.
			IDefinition definition = functionCallNode.getNameNode().resolve(project);
			if (definition != null)
			{
				int parentChildCount = ((ContainerNode) parent).getChildCount();
				// The argument position i is matched with parameter i; a rest parameter or
				// out-of-range position counts as not a function.
				for (int i = 0; i < parentChildCount; ++i)
				{
					if (((ContainerNode) parent).getChild(i) == node)
					{
						if (definition instanceof IFunctionDefinition)
						{
							// This is an index of the expression in the containerNode. Check what argument number this function expression
							// is inside the function call and see if that takes a function
							IParameterDefinition[] arguments = ((IFunctionDefinition)definition).getParameters();
							if (arguments != null && arguments.length > i && "Function".equals(arguments[i].getTypeAsDisplayString()))
							{
								// Look the identifier up as a member of the containing membered node.
								IASNode containingMembered = node.getAncestorOfType(MemberedNode.class);
								if (containingMembered != null && node instanceof IIdentifierNode)
								{
									IMemberedDefinition memberedDefinition = (IMemberedDefinition)((MemberedNode)containingMembered).getDefinition();
									
									ICompilerProject compilerProject = CodeModelSupport.findCompilerProjectForDefinition(memberedDefinition);
									ASDefinitionFilter filter = ASDefinitionFilter.createAllSymbolsFilter(new NodeFilterContext(node));
									IDefinition byName = MemberedDefinitionUtils.getMemberByName(memberedDefinition, 
																								 compilerProject, 
																								 ((IdentifierNode)node).getName(),
																								 filter);
									
									// Inside a class or other membered node, the argument counts
									// as a function only if the containing definition has a member
									// of that name that is a function.
									return byName instanceof IFunctionDefinition;
								}
								
								// The function would be top level so search it by looping through the children.
								// Assuming no duplicate function names.
								IASNode fileNode = node.getAncestorOfType(FileNode.class);
								if (fileNode != null && node instanceof IIdentifierNode)
								{
									int fileNodeChildCount = fileNode.getChildCount();
									for (int m = 0; m < fileNodeChildCount; ++m)
									{
										if ((fileNode.getChild(m) instanceof IFunctionNode) && ((IFunctionNode)fileNode.getChild(m)).getName().compareTo(((IdentifierNode)node).getName()) == 0)
										{
											return true;
										}
									}
								}
							}
							
							return false;
						}
					}
				}
			}
		}
		
		return false;
	}
}
