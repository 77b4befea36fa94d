package com.adobe.flexbuilder.as.editor.quickassist.providers;

import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IArgument;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.INamespace;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.ITypedClass;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IArrayIndexExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IContainerNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IFunctionCallExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.IIfStatementNode;
import com.adobe.flexbuilder.codemodel.tree.ILiteralNode;
import com.adobe.flexbuilder.codemodel.tree.IOperatorExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IReturnStatementNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.codemodel.tree.IWhileLoopNode;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;

import org.apache.flex.compiler.definitions.IClassDefinition;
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
		if (currentNode instanceof IFunctionCallExpressionNode) {
			// get function, get return type, if not return type, unknown
			ASDefinitionCache cache = new ASDefinitionCache();
			IFunction resolvedFunction = ((IFunctionCallExpressionNode) currentNode).resolveCalledFunction(cache);
			IDefinition definition = ((IFunctionCallExpressionNode) currentNode).getDefinition();

			// When the call cannot be resolved, a typed-class definition on the node still gives a
			// type, e.g. a Vector-style constructor call.
			if (resolvedFunction == null) {
				definition = ((IFunctionCallExpressionNode) currentNode).getDefinition();
				if (definition != null && definition instanceof ITypedClass) {
					return ((ITypedClass) definition).getQualifiedName();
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
			if (resolvedFunction.getReturnTypeExpression() != null && resolvedFunction.getReturnTypeExpression().getDefinition() != null
					&& resolvedFunction.getReturnTypeExpression().getDefinition().getQualifiedName() != null) {
				return resolvedFunction.getReturnTypeExpression().getDefinition().getQualifiedName();
			}
			return resolvedFunction.getReturnType();
		}
		if (currentNode instanceof IIdentifierNode) {
			// if exist, get type
			IDefinition definition = ((IIdentifierNode) currentNode).getDefinition();
			if (definition instanceof IVariable) {
				return ((IVariable) definition).getVariableType();
			}
			if (definition instanceof IClass) {
				if (definition instanceof ITypedClass) {
					return ((ITypedClass) definition).getQualifiedName();
				} else {
					return IASLanguageConstants.Class;
				}
			}
		}
		// Indexing into something of unknown type is guessed from the index. An int or uint index
		// means Array, anything else means Object. With a known array type this branch yields
		// nothing and falls through to null.
		if (currentNode instanceof IArrayIndexExpressionNode) {
			IExpressionNode arrayNode = ((IArrayIndexExpressionNode) currentNode).getArrayNode();
			IExpressionNode indexNode = ((IArrayIndexExpressionNode) currentNode).getIndexNode();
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

		if (currentNode instanceof IOperatorExpressionNode) {
			IOperatorExpressionNode.OperatorType operator = ((IOperatorExpressionNode) currentNode).getOperator();
			String leftType = evalExpression(((IOperatorExpressionNode) currentNode).getLeft());
			// With member or namespace access and an unknown left side, the right side is never
			// evaluated, because its meaning depends on the left.
			if ((operator == IOperatorExpressionNode.OperatorType.MEMBER_ACCESS || operator == IOperatorExpressionNode.OperatorType.NAMESPACE_ACCESS) && leftType == null) {
				return null;
			}
			String rightType = evalExpression(((IOperatorExpressionNode) currentNode).getRight());
			// Both sides unknown: only operators whose result type does not depend on the operands
			// give a type. Others fall through to null.
			if (leftType == null && rightType == null) {
				if (operator == IOperatorExpressionNode.OperatorType.INCREMENT || operator == IOperatorExpressionNode.OperatorType.DECREMENT) {
					// Need to use int instead of Number
					return IASLanguageConstants._int;
				} else if (operator == IOperatorExpressionNode.OperatorType.EQUAL || operator == IOperatorExpressionNode.OperatorType.LOGICAL_AND || operator == IOperatorExpressionNode.OperatorType.LOGICAL_OR
						|| operator == IOperatorExpressionNode.OperatorType.LOGICAL_NOT) {
					return IASLanguageConstants.Boolean;
				}
			} else if (leftType == null) {
				// The type of the operation takes the type of the right side
				// except for the special case of AS where the type is any (*)
				if (operator == IOperatorExpressionNode.OperatorType.AS) {
					return "*";
				}
				return rightType;
			} else if (rightType == null) {
				// Member access with an unresolved member gives no type, rather than the type of
				// the object accessed.
				if (operator == IOperatorExpressionNode.OperatorType.MEMBER_ACCESS) {
					return null;
				}
				// Assume right type is same the as left if the right is null
				return leftType;
			} else {
				// When we reach this point right and left types can't be null
				if (operator == IOperatorExpressionNode.OperatorType.INCREMENT || operator == IOperatorExpressionNode.OperatorType.DECREMENT) {
					// Need to use int instead of Number
					return IASLanguageConstants._int;
				} else if (operator == IOperatorExpressionNode.OperatorType.EQUAL || operator == IOperatorExpressionNode.OperatorType.LOGICAL_AND || operator == IOperatorExpressionNode.OperatorType.LOGICAL_OR
						|| operator == IOperatorExpressionNode.OperatorType.LOGICAL_NOT || operator == IOperatorExpressionNode.OperatorType.GREATER_THAN
						|| operator == IOperatorExpressionNode.OperatorType.GREATER_THAN_EQUALS || operator == IOperatorExpressionNode.OperatorType.LESS_THAN
						|| operator == IOperatorExpressionNode.OperatorType.LESS_THAN_EQUALS) {
					return IASLanguageConstants.Boolean;
				} else if (operator == IOperatorExpressionNode.OperatorType.MEMBER_ACCESS || operator == IOperatorExpressionNode.OperatorType.NAMESPACE_ACCESS) {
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
	public static IType determineSuperClassType(IASNode currentNode, IASNode containingNode) {

		IASNode parent = null;
		parent = currentNode.getParent();

		if (parent instanceof IScopedNode) {
			return null;
		}

		if (parent.getAncestorOfType(IFunctionCallExpressionNode.class) != null) {
			// get function
			IFunctionCallExpressionNode funcCallNode = (IFunctionCallExpressionNode) parent.getAncestorOfType(IFunctionCallExpressionNode.class);
			IExpressionNode[] parameters = funcCallNode.getParameters();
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
			IFunction resolvedCalledFunction = funcCallNode.resolveCalledFunction(cache);
			IArgument[] arguments = (IArgument[]) null;
			if (resolvedCalledFunction != null) {
				arguments = resolvedCalledFunction.getArguments();
			}
			// index stays -1 when the parent is not a direct argument. The length check also drops
			// arguments past the declared ones.
			if (arguments != null && arguments.length > index && index != -1) {
				IExpressionNode variableTypeExpression = arguments[index].getVariableTypeExpression();
				if (variableTypeExpression.getDefinition() instanceof IType) {
					return (IType) variableTypeExpression.getDefinition();
				}
				String paramType = arguments[index].getVariableType();

				// For a rest parameter ("..."), the enclosing typed class's resolved collection
				// type is returned instead.
				if ("...".equalsIgnoreCase(paramType)) {
					ITypedClass typedClass = (ITypedClass) arguments[index].getAncestorOfType(ITypedClass.class);
					if (typedClass != null) {
						paramType = typedClass.getCollectionType();
						IType resolveCollectionType = typedClass.resolveCollectionType(cache);
						return resolveCollectionType;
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
		String type = literalNode.getType();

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
		if (containingNode.getParent() instanceof IOperatorExpressionNode) {
			IOperatorExpressionNode operatorExpNode = (IOperatorExpressionNode) containingNode.getParent();
			if (operatorExpNode.getOperator() == IOperatorExpressionNode.OperatorType.ASSIGNMENT) {
				if (operatorExpNode.getLeft() == containingNode) {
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
		} else if (parent instanceof IArrayIndexExpressionNode) {
			IExpressionNode arrayNode = ((IArrayIndexExpressionNode) parent).getArrayNode();
			IExpressionNode indexNode = ((IArrayIndexExpressionNode) parent).getIndexNode();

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
		if (parent instanceof IOperatorExpressionNode) {
			String evalExpressionType = evalExpression(parent);
			if (evalExpressionType != null) {
				return evalExpressionType;
			} else {
				// Check if member access (a.b.c) and c wasn't a valid node,
				// don't add property to class b since the type/class of b is
				// not yet known

				if (((IOperatorExpressionNode) parent).getOperator() == IOperatorExpressionNode.OperatorType.MEMBER_ACCESS) {
					// Returns null so no member is generated on a left-hand operand whose own type
					// is still unknown.
					if (((IOperatorExpressionNode) parent).getLeft() == containingNode) {
						return null;
					}
				}
			}

		}
		// Arguments sit inside a container node under the call, so the type comes from the
		// matching declared parameter.
		if (parent instanceof IContainerNode && parent.getParent() instanceof IFunctionCallExpressionNode) {
			return resolveParameterType((IFunctionCallExpressionNode) parent.getParent(), containingNode);
		}
		if (parent instanceof IReturnStatementNode) {
			IFunction funcAncestor = (IFunction) parent.getAncestorOfType(IFunction.class);
			// A void function gives no type to a returned expression, so inference keeps going up
			// the tree.
			if (funcAncestor != null && !IASLanguageConstants.void_.equals(funcAncestor.getReturnType())) {
				return funcAncestor.getReturnType();
			}

		}
		if ((parent instanceof IIfStatementNode) || (parent instanceof IWhileLoopNode)) {
			return IASLanguageConstants.Boolean;
		}

		if (parent instanceof IVariable) {
			return ((IVariable) parent).getVariableType();
		} else {
			// Recurses on the parent. This ends at a variable, at a scoped block (null), or at a
			// context above that gives a type.
			return determineIdentifierType(parent);
		}

	}

	private static String resolveParameterType(IFunctionCallExpressionNode funcCallNode, IASNode containingNode) {
		ASDefinitionCache cache = new ASDefinitionCache();
		IFunction resolvedFunction = funcCallNode.resolveCalledFunction(cache);
		if (resolvedFunction == null) {
			return null;
		}
		IExpressionNode[] parameters = funcCallNode.getParameters();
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

		IArgument[] arguments = resolvedFunction.getArguments();
		if (paramIndex != -1 && arguments != null && arguments.length > paramIndex) {
			String paramType = arguments[paramIndex].getVariableType();
			if (arguments[paramIndex].getVariableTypeExpression() != null && arguments[paramIndex].getVariableTypeExpression().getDefinition() != null) {
				paramType = arguments[paramIndex].getVariableTypeExpression().getDefinition().getQualifiedName();
			}
			// A rest parameter takes the enclosing typed class's collection type, or Object when
			// there is no such class.
			if ("...".equalsIgnoreCase(paramType)) {
				ITypedClass typedClass = (ITypedClass) arguments[paramIndex].getAncestorOfType(ITypedClass.class);
				if (typedClass != null) {
					paramType = typedClass.getCollectionType();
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

		if (containingnNode.getParent() instanceof IOperatorExpressionNode) {
			IOperatorExpressionNode opNode = (IOperatorExpressionNode) containingnNode.getParent();
			if (opNode.getOperator() == IOperatorExpressionNode.OperatorType.NAMESPACE_ACCESS) {
				if (opNode.getRight() == containingnNode) {
					IDefinition leftDefinition = opNode.getLeft().getDefinition();
					if (leftDefinition == null) {
						return null;
					}
					if (leftDefinition instanceof INamespace) {
						return ((INamespace) leftDefinition).getName();
					}
				}
			}
		}
		// default is empty string
		return "";
	}

	// If containing node is within a member access, then return the class
	// being accessed
	public static IClass getClassAccessed(IASNode containingNode) {
		if (containingNode.getParent() instanceof IOperatorExpressionNode) {
			IOperatorExpressionNode opNode = (IOperatorExpressionNode) containingNode.getParent();
			if (opNode.getOperator() == IOperatorExpressionNode.OperatorType.MEMBER_ACCESS) {
				// A variable on the left gives the class of its declared type. A class on the left
				// is itself the target of static access.
				IDefinition leftDefn = opNode.getLeft().getDefinition();
				if (leftDefn instanceof IVariable) {
					IExpressionNode variableTypeExpression = ((IVariable) leftDefn).getVariableTypeExpression();
					if (variableTypeExpression != null && variableTypeExpression.getDefinition() instanceof IClass) {
						return (IClass) variableTypeExpression.getDefinition();
					}
				} else if (leftDefn instanceof IClass) {
					return (IClass) leftDefn;
				}

			}
		}
		// default is null
		return null;
	}

	// If containing node is within a member access, return whether the
	// member is accessed through a class (static access)
	public static boolean isMemberAccessedInStaticWay(IASNode containingNode) {
		if (containingNode.getParent() instanceof IOperatorExpressionNode) {
			IOperatorExpressionNode opNode = (IOperatorExpressionNode) containingNode.getParent();
			if (opNode.getOperator() == IOperatorExpressionNode.OperatorType.MEMBER_ACCESS) {
				IDefinition leftDefn = opNode.getLeft().getDefinition();
				// For a call on the left, the resolved return type alone decides: a Class return
				// counts as static access. For an unresolved call, it falls through to the
				// definition check.
				if (opNode.getLeft() instanceof IFunctionCallExpressionNode) {
					IExpressionNode left = opNode.getLeft();
					// get the type of that function
					ASDefinitionCache cache = new ASDefinitionCache();
					IFunction resolvedFunc = ((IFunctionCallExpressionNode) left).resolveCalledFunction(cache);
					if (resolvedFunc != null) {
						if (IASLanguageConstants.Class.equals(resolvedFunc.getReturnType())) {
							return true;
						} else {
							return false;
						}
					}
				}
				if (leftDefn instanceof IClass) {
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
