package com.adobe.flexbuilder.as.editor.quickassist.providers;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IConditionalNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IContainerNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IIfNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IReturnNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.IWhileLoopNode;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;

import org.apache.flex.compiler.projects.ICompilerProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class GenFromUsageUtilities {

	/**
	 * Evaluates the types of the expression contained in the node An expression
	 * might have varying components: Literal Function call Identifier
	 * operations New node such variable node
	 * 
	 * @param currentNode
	 * @return
	 */
	public static String evalExpression(IASNode currentNode) {

		if (currentNode == null) {
			return null;
		}

		// If current node is a literal, return the literal type.
		if (currentNode instanceof ILiteralNode) {
			/*
			 * Need to check for IASLanguageConstants.int The parser treats all
			 * numbers as Number (without the decimal point), we should
			 * determine if int type
			 */
			return determineNumberType((ILiteralNode) currentNode);
		}
		// A fresh definition cache is built per call, so nothing resolved here is shared between
		// calls.
		if (currentNode instanceof IFunctionCallNode) {
			// get function, get return type, if not return type, unknown
			ASDefinitionCache cache = new ASDefinitionCache();
			IFunctionDefinition resolvedFunction = CodeModelSupport.toFunctionDefinition(((IFunctionCallNode) currentNode).resolveCalledExpression(cache.getProject()));
			IDefinition definition = ExpressionNodeUtils.getDefinition(((IFunctionCallNode) currentNode));

			// When the call cannot be resolved, a typed-class definition on the node still gives a
			// type, e.g. a Vector-style constructor call.
			if (resolvedFunction == null) {
				definition = ExpressionNodeUtils.getDefinition(((IFunctionCallNode) currentNode));
				if (definition != null && definition instanceof IAppliedVectorDefinition) {
					return ((IAppliedVectorDefinition) definition).getQualifiedName();
				}
				return null;
			}
			// A constructor call yields its class, so new Foo() evaluates to Foo and not to the
			// constructor's return type.
			if (resolvedFunction.isConstructor()) {
				return resolvedFunction.getQualifiedName();
			}
			// The resolved return-type definition is preferred because its name is qualified. The
			// plain return type string is the fallback.
			if (resolvedFunction.resolveReturnType(cache.getProject()) != null
					&& resolvedFunction.resolveReturnType(cache.getProject()).getQualifiedName() != null) {
				return resolvedFunction.resolveReturnType(cache.getProject()).getQualifiedName();
			}
			return resolvedFunction.getReturnTypeAsDisplayString();
		}
		if (currentNode instanceof IIdentifierNode) {
			// if exist, get type
			IDefinition definition = ExpressionNodeUtils.getDefinition(((IIdentifierNode) currentNode));
			if (definition instanceof IVariableDefinition) {
				return ((IVariableDefinition) definition).getTypeAsDisplayString();
			}
			if (definition instanceof IClassDefinition) {
				if (definition instanceof IAppliedVectorDefinition) {
					return ((IAppliedVectorDefinition) definition).getQualifiedName();
				} else {
					return IASLanguageConstants.Class;
				}
			}
		}
		// Indexing into something of unknown type is guessed from the index. An int or uint index
		// means Array, anything else means Object. With a known array type this branch yields
		// nothing and falls through to null.
		if (currentNode instanceof IDynamicAccessNode) {
			IExpressionNode arrayNode = ((IDynamicAccessNode) currentNode).getLeftOperandNode();
			IExpressionNode indexNode = ((IDynamicAccessNode) currentNode).getRightOperandNode();
			String evaluatedArrayNode = evalExpression(arrayNode);
			if (evaluatedArrayNode == null) {
				String evaluatedIndexType = evalExpression(indexNode);
				if (evaluatedIndexType != null) {
					if (!evaluatedIndexType.equals(IASLanguageConstants._int) && !evaluatedIndexType.equals(IASLanguageConstants.uint)) {
						return IASLanguageConstants.Object;
					} else {
						return IASLanguageConstants.Array;
					}
				}
			}
		}

		if (currentNode instanceof IBinaryOperatorNode) {
			IBinaryOperatorNode.OperatorType operator = ((IBinaryOperatorNode) currentNode).getOperator();
			String leftType = evalExpression(((IBinaryOperatorNode) currentNode).getLeftOperandNode());
			// With member or namespace access and an unknown left side, the right side is never
			// evaluated, because its meaning depends on the left.
			if ((operator == IBinaryOperatorNode.OperatorType.MEMBER_ACCESS || operator == IBinaryOperatorNode.OperatorType.NAMESPACE_ACCESS) && leftType == null) {
				return null;
			}
			String rightType = evalExpression(((IBinaryOperatorNode) currentNode).getRightOperandNode());
			// Both sides unknown: only operators whose result type does not depend on the operands
			// give a type. Others fall through to null.
			if (leftType == null && rightType == null) {
				if (operator == IBinaryOperatorNode.OperatorType.INCREMENT || operator == IBinaryOperatorNode.OperatorType.DECREMENT) {
					// Need to use int instead of Number
					return IASLanguageConstants._int;
				} else if (operator == IBinaryOperatorNode.OperatorType.EQUAL || operator == IBinaryOperatorNode.OperatorType.LOGICAL_AND || operator == IBinaryOperatorNode.OperatorType.LOGICAL_OR
						|| operator == IBinaryOperatorNode.OperatorType.LOGICAL_NOT) {
					return IASLanguageConstants.Boolean;
				}
			} else if (leftType == null) {
				// The type of the operation takes the type of the right side
				// except for the special case of AS where the type is any (*)
				if (operator == IBinaryOperatorNode.OperatorType.AS) {
					return "*";
				}
				return rightType;
			} else if (rightType == null) {
				// Member access with an unresolved member gives no type, rather than the type of
				// the object accessed.
				if (operator == IBinaryOperatorNode.OperatorType.MEMBER_ACCESS) {
					return null;
				}
				// Assume right type is same the as left if the right is null
				return leftType;
			} else {
				// When we reach this point right and left types can't be null
				if (operator == IBinaryOperatorNode.OperatorType.INCREMENT || operator == IBinaryOperatorNode.OperatorType.DECREMENT) {
					// Need to use int instead of Number
					return IASLanguageConstants._int;
				} else if (operator == IBinaryOperatorNode.OperatorType.EQUAL || operator == IBinaryOperatorNode.OperatorType.LOGICAL_AND || operator == IBinaryOperatorNode.OperatorType.LOGICAL_OR
						|| operator == IBinaryOperatorNode.OperatorType.LOGICAL_NOT || operator == IBinaryOperatorNode.OperatorType.GREATER_THAN
						|| operator == IBinaryOperatorNode.OperatorType.GREATER_THAN_EQUALS || operator == IBinaryOperatorNode.OperatorType.LESS_THAN
						|| operator == IBinaryOperatorNode.OperatorType.LESS_THAN_EQUALS) {
					return IASLanguageConstants.Boolean;
				} else if (operator == IBinaryOperatorNode.OperatorType.MEMBER_ACCESS || operator == IBinaryOperatorNode.OperatorType.NAMESPACE_ACCESS) {
					return rightType;
				}
				// Arithmetic and the remaining operators: String wins, else the left type. For
				// example, int + String gives String, and int + Number gives int.
				return orderType(leftType, rightType);
			}
		}
		return null;
	}

	/**
	 * Finds the declared type of the function parameter that the parent of currentNode is passed
	 * as. Returns null when there is no call, no match, or no resolved declaration. The
	 * containingNode argument is not read.
	 */
	public static ITypeDefinition determineSuperClassType(IASNode currentNode, IASNode containingNode) {

		IASNode parent = null;
		parent = currentNode.getParent();

		if (parent instanceof IScopedNode) {
			return null;
		}

		if (parent.getAncestorOfType(IFunctionCallNode.class) != null) {
			// get function
			IFunctionCallNode funcCallNode = (IFunctionCallNode) parent.getAncestorOfType(IFunctionCallNode.class);
			IExpressionNode[] parameters = funcCallNode.getArgumentNodes();
			// compute index
			int index = -1;
			for (int i = 0; i < parameters.length; i++) {
				if (parameters[i] == parent) {
					index = i;
					break;
				}
			}
			// get return type
			ASDefinitionCache cache = new ASDefinitionCache();
			IFunctionDefinition resolvedCalledFunction = CodeModelSupport.toFunctionDefinition(funcCallNode.resolveCalledExpression(cache.getProject()));
			IParameterDefinition[] arguments = (IParameterDefinition[]) null;
			if (resolvedCalledFunction != null) {
				arguments = resolvedCalledFunction.getParameters();
			}
			// index stays -1 when the parent is not a direct argument. The length check also drops
			// arguments past the declared ones.
			if (arguments != null && arguments.length > index && index != -1) {
				ITypeDefinition variableTypeExpression = arguments[index].isRest() ? null : arguments[index].resolveType(cache.getProject());
				if (variableTypeExpression != null) {
					return variableTypeExpression;
				}
				String paramType = arguments[index].isRest() ? "..." : arguments[index].getTypeAsDisplayString(); //$NON-NLS-1$

				// For a rest parameter ("..."), the enclosing typed class's resolved collection
				// type is returned instead.
				if ("...".equalsIgnoreCase(paramType)) {
					IAppliedVectorDefinition typedClass = (IAppliedVectorDefinition) arguments[index].getAncestorOfType(IAppliedVectorDefinition.class);
					if (typedClass != null) {
						paramType = CodeModelSupport.getElementTypeName(typedClass);
						return typedClass.resolveElementType(cache.getProject());
					} else {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Combines two known operand types for an operator whose result follows its operands.
	 */
	private static String orderType(String leftType, String rightType) {
		// If either is String return String, otherwise return leftType
		if (IASLanguageConstants.String.equals(leftType) || IASLanguageConstants.String.equals(rightType)) {
			return IASLanguageConstants.String;
		}

		return leftType;
	}

	/*
	 * Got a number node. Since Number encompasses int, uint and number we'll
	 * check for the value if there is no decimal point return int otherwise
	 * return Number If the result is not Number, we do not care.
	 */
	public static String determineNumberType(ILiteralNode literalNode) {
		String value = literalNode.getValue();
		String type = CodeModelSupport.getLiteralType(literalNode);

		try {
			// Only Number literals are narrowed. Other literal types are returned unchanged.
			if (value != null && IASLanguageConstants.Number.equals(type)) {
				if (value.contains(".")) {
					return IASLanguageConstants.Number;
				} else {
					// A value with no decimal point inside the 32-bit signed range becomes int.
					// For example, "42" gives int and "3000000000" stays Number. A value that
					// fails to parse falls back to Number.
					double doubleValue = new Double(value);

					if (doubleValue >= -2147483648 && doubleValue <= 2147483647) {
						return IASLanguageConstants._int;
					}
				}
			}
		} catch (Exception e) {
			return IASLanguageConstants.Number;
		}
		return type;
	}

	// A node is part of an expression if it is part of an operator expression
	// but not on the left side of an assignment.
	public static boolean isPartOfExpression(IASNode containingNode) {
		// get parent node
		// check it is of type IOperatorExpressionNode
		// check is operator is assignment
		// return false if on the left hand side.
		if (containingNode.getParent() instanceof IScopedNode) {
			return false;
		}
		if (containingNode.getParent() instanceof IBinaryOperatorNode) {
			IBinaryOperatorNode operatorExpNode = (IBinaryOperatorNode) containingNode.getParent();
			if (operatorExpNode.getOperator() == IBinaryOperatorNode.OperatorType.ASSIGNMENT) {
				if (operatorExpNode.getLeftOperandNode() == containingNode) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Infers the type a still-undefined identifier must have from the context it is used in,
	 * walking up parents until some context decides.
	 */
	public static String determineIdentifierType(IASNode containingNode) {
		// Check if it belongs simply to a block statement item
		IASNode parent = containingNode.getParent();

		if (parent instanceof IScopedNode) {
			return null;
		} else if (parent instanceof IDynamicAccessNode) {
			IExpressionNode arrayNode = ((IDynamicAccessNode) parent).getLeftOperandNode();
			IExpressionNode indexNode = ((IDynamicAccessNode) parent).getRightOperandNode();

			String evaluatedArrayNode = evalExpression(arrayNode);
			if (evaluatedArrayNode == null) {
				// Evaluate the index expression type
				String evaluatedIndexType = evalExpression(indexNode);
				if (evaluatedIndexType != null) {
					// An int or uint index means an Array, otherwise an Object
					if (!evaluatedIndexType.equals(IASLanguageConstants._int) && !evaluatedIndexType.equals(IASLanguageConstants.uint)) {
						return IASLanguageConstants.Object;
					} else {
						return IASLanguageConstants.Array;
					}
				} else if (arrayNode == containingNode || indexNode == containingNode) {
					return IASLanguageConstants.Object;
				}
			} else {
				// If our error is in the index node fix the type
				if (indexNode == containingNode) {
					if (evaluatedArrayNode.equals(IASLanguageConstants.Array)) {
						// Array index uses uint
						return IASLanguageConstants.uint;
					}
					return IASLanguageConstants.Object;
				}
			}
		}
		if (parent instanceof IBinaryOperatorNode) {
			String evalExpressionType = evalExpression(parent);
			if (evalExpressionType != null) {
				return evalExpressionType;
			} else {
				// Check if member access (a.b.c) and c wasn't a valid node,
				// don't add property to class b since the type/class of b is
				// not yet known

				if (((IBinaryOperatorNode) parent).getOperator() == IBinaryOperatorNode.OperatorType.MEMBER_ACCESS) {
					// Returns null so no member is generated on a left-hand operand whose own type
					// is still unknown.
					if (((IBinaryOperatorNode) parent).getLeftOperandNode() == containingNode) {
						return null;
					}
				}
			}

		}
		// Arguments sit inside a container node under the call, so the type comes from the
		// matching declared parameter.
		if (parent instanceof IContainerNode && parent.getParent() instanceof IFunctionCallNode) {
			return resolveParameterType((IFunctionCallNode) parent.getParent(), containingNode);
		}
		if (parent instanceof IReturnNode) {
			IFunctionDefinition funcAncestor = (IFunctionDefinition) CodeModelSupport.getDefinition(parent.getAncestorOfType(IFunctionNode.class));
			// A void function gives no type to a returned expression, so inference keeps going up
			// the tree.
			if (funcAncestor != null && !IASLanguageConstants.void_.equals(funcAncestor.getReturnTypeAsDisplayString())) {
				return funcAncestor.getReturnTypeAsDisplayString();
			}

		}
		if ((parent instanceof IIfNode) || (parent instanceof IWhileLoopNode) || (parent instanceof IConditionalNode && parent.getParent() instanceof IIfNode)) {
			return IASLanguageConstants.Boolean;
		}

		if (parent instanceof IVariableNode) {
			return ((IVariableNode) parent).getVariableType();
		} else {
			// Recurses on the parent. This ends at a variable, at a scoped block (null), or at a
			// context above that gives a type.
			return determineIdentifierType(parent);
		}

	}

	private static String resolveParameterType(IFunctionCallNode funcCallNode, IASNode containingNode) {
		ASDefinitionCache cache = new ASDefinitionCache();
		IFunctionDefinition resolvedFunction = CodeModelSupport.toFunctionDefinition(funcCallNode.resolveCalledExpression(cache.getProject()));
		if (resolvedFunction == null) {
			return null;
		}
		IExpressionNode[] parameters = funcCallNode.getArgumentNodes();
		if (parameters == null) {
			return null;
		}
		// What's the index
		int paramIndex = -1;
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i] == containingNode) {
				paramIndex = i;
				break;
			}
		}

		IParameterDefinition[] arguments = resolvedFunction.getParameters();
		if (paramIndex != -1 && arguments != null && arguments.length > paramIndex) {
			String paramType = arguments[paramIndex].isRest() ? "..." : arguments[paramIndex].getTypeAsDisplayString(); //$NON-NLS-1$
			if (!arguments[paramIndex].isRest() && arguments[paramIndex].resolveType(cache.getProject()) != null) {
				paramType = arguments[paramIndex].resolveType(cache.getProject()).getQualifiedName();
			}

			// A rest parameter takes the enclosing typed class's collection type, or Object when
			// there is no such class.
			if ("...".equalsIgnoreCase(paramType)) {
				IAppliedVectorDefinition typedClass = (IAppliedVectorDefinition) arguments[paramIndex].getAncestorOfType(IAppliedVectorDefinition.class);
				if (typedClass != null) {
					paramType = CodeModelSupport.getElementTypeName(typedClass);
				} else {
					paramType = IASLanguageConstants.Object;
				}
			}
			return paramType;
		} else {
			return null;
		}
	}

	/**
	 * Returns the namespace name for ns::member when the node is the member part. It is null if
	 * the namespace is unresolved, and "" when there is no namespace or the left side is not a
	 * namespace.
	 */
	public static String getNamespace(IASNode containingnNode) {

		if (containingnNode.getParent() instanceof IBinaryOperatorNode) {
			IBinaryOperatorNode opNode = (IBinaryOperatorNode) containingnNode.getParent();
			if (opNode.getOperator() == IBinaryOperatorNode.OperatorType.NAMESPACE_ACCESS) {
				if (opNode.getRightOperandNode() == containingnNode) {
					IDefinition leftDefinition = ExpressionNodeUtils.getDefinition(opNode.getLeftOperandNode());
					if (leftDefinition == null) {
						return null;
					}
					if (leftDefinition instanceof INamespaceDefinition) {
						return ((INamespaceDefinition) leftDefinition).getBaseName();
					}
				}
			}
		}
		// default is empty string
		return "";
	}

	// If containing node is within a member access, then return the class
	// being accessed
	public static IClassDefinition getClassAccessed(IASNode containingNode) {
		if (containingNode.getParent() instanceof IBinaryOperatorNode) {
			IBinaryOperatorNode opNode = (IBinaryOperatorNode) containingNode.getParent();
			if (opNode.getOperator() == IBinaryOperatorNode.OperatorType.MEMBER_ACCESS) {
				// A variable on the left gives the class of its declared type. A class on the left
				// is itself the target of static access.
				IDefinition leftDefn = ExpressionNodeUtils.getDefinition(opNode.getLeftOperandNode());
				if (leftDefn instanceof IVariableDefinition) {
					ITypeDefinition variableTypeExpression = ((IVariableDefinition) leftDefn).resolveType(CodeModelSupport.findCompilerProjectForDefinition(leftDefn));
					if (variableTypeExpression instanceof IClassDefinition) {
						return (IClassDefinition) variableTypeExpression;

					}
				} else if (leftDefn instanceof IClassDefinition) {
					return (IClassDefinition) leftDefn;
				}

			}
		}
		// default is null
		return null;
	}

	// If containing node is within a member access, return whether the
	// member is accessed through a class (static access)
	public static boolean isMemberAccessedInStaticWay(IASNode containingNode) {
		if (containingNode.getParent() instanceof IBinaryOperatorNode) {
			IBinaryOperatorNode opNode = (IBinaryOperatorNode) containingNode.getParent();
			if (opNode.getOperator() == IBinaryOperatorNode.OperatorType.MEMBER_ACCESS) {
				IDefinition leftDefn = ExpressionNodeUtils.getDefinition(opNode.getLeftOperandNode());
				// For a call on the left, the resolved return type alone decides: a Class return
				// counts as static access. For an unresolved call, it falls through to the
				// definition check.
				if (opNode.getLeftOperandNode() instanceof IFunctionCallNode) {
					IExpressionNode left = opNode.getLeftOperandNode();
					// get the type of that function
					ASDefinitionCache cache = new ASDefinitionCache();
					IFunctionDefinition resolvedFunc = CodeModelSupport.toFunctionDefinition(((IFunctionCallNode) left).resolveCalledExpression(cache.getProject()));
					if (resolvedFunc != null) {
						if (IASLanguageConstants.Class.equals(resolvedFunc.getReturnTypeAsDisplayString())) {
							return true;
						} else {
							return false;
						}
					}
				}
				if (leftDefn instanceof IClassDefinition) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * compute the function body based on the return type
	 * 
	 * @param returnType
	 * @return
	 */
	public static String getFuncBodyBasedOnRetType(String returnType) {
		// Builds a stub body for a generated function, returning the default value of its return
		// type. It is null for void or an unknown type, meaning no body statement.
		if (returnType == null) {
			return null;
		}
		// If the return type is int, number, uint then return 0
		if (returnType.equals(IASLanguageConstants._int) || returnType.equals(IASLanguageConstants.Number) || returnType.equals(IASLanguageConstants.uint)) {
			return "return 0;";
		}
		if (returnType.equals(IASLanguageConstants.Boolean)) {
			return "return false;";
		}
		if (returnType.equals(IASLanguageConstants.void_)) {
			return null;
		}
		return "return null;";// for anything else.
	}

	/**
	 * @return the compiler project of the file the node belongs to, or null when the file is in no
	 * project
	 */
	public static ICompilerProject getCompilerProject(org.apache.flex.compiler.tree.as.IASNode node) {
		if (node == null || node.getSourcePath() == null)
			return null;
		synchronized (CMFactory.getLockObject()) {
			return CMFactory.getManager().getCompilerProjectForFile(new Path(node.getSourcePath()));
		}
	}

	/**
	 * @return the model of the open document of the file that defines the class, or null when
	 * the file is not open
	 */
	public static IASModel getExistingModelForRefClass(IClassDefinition classReferred) {
		if (classReferred == null || classReferred.getSourcePath() == null)
			return null;
		Object document;
		synchronized (CMFactory.getLockObject()) {
			document = CMFactory.getManager().getDocumentForPath(new Path(classReferred.getSourcePath()));
		}
		return document instanceof IASModel ? (IASModel) document : null;
	}

	/**
	 * @return a model of the file that defines the class, loaded from the workspace file, or null
	 * when the class is not defined in a workspace file
	 */
	public static IASModel getModelForReferredClass(IClassDefinition classReferred) {
		if (classReferred == null || classReferred.getSourcePath() == null)
			return null;
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(classReferred.getSourcePath()));
		if (file == null)
			return null;
		return ASModelProvider.getProvider().getModel(file);
	}
}
