/*
 * Turns an ActionScript syntax tree, either a function or any other node, into a small tree of
 * IElement objects. It covers only a narrow set of statements: a literal assigned to a member,
 * function calls whose arguments are literals or nested calls, variable declarations initialized
 * from an identifier or member access, and if statements without else that compare a member to a
 * literal. parse hands the node to block. block tries statement on the node itself and then on
 * each child, and statement tries the four recognizers in turn. Any child that no recognizer
 * accepts makes the whole result null, which parse reports as UNEXPECTED_ITEM. The recognizers
 * share id to resolve the member, and the definition or target name, that a statement refers to.
 */
package com.adobe.flexide.as.core.code;

import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IIfNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IOperatorNode.OperatorType;
import com.adobe.flexide.as.core.code.IFunctionCallElement.IArgument;
import com.adobe.flexide.as.core.code.internal.BlockElement;
import com.adobe.flexide.as.core.code.internal.FunctionCallElement;
import com.adobe.flexide.as.core.code.internal.IfElement;
import com.adobe.flexide.as.core.code.internal.MemberAccessElement;
import com.adobe.flexide.as.core.code.internal.MemberAssignmentElement;
import com.adobe.flexide.as.core.document.IElement;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.internal.VariableElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ElementParser
{
	/**
	 * SUCCESS means a tree was built; UNEXPECTED_ITEM means some statement was not recognized and
	 * the root is null.
	 */
	public enum ParseResult
	{
		SUCCESS, UNEXPECTED_ITEM,
	}

	public static class ElementParseResult
	{
		public ParseResult status;
		public IElement root;
		
		public ElementParseResult(ParseResult status, IElement root)
		{
			this.status = status;
			this.root = root;
		}
		
		public String toString()
		{
			return "ElementParser: " + status + " " + root;
		}
	}

	/**
	 * Holds what id extracts: the member name, the definition of the enclosing class or of the
	 * left side of a member access, and that left identifier's name when it could not be resolved
	 * to a definition.
	 */
	private static class DefinitionResolutionResult
	{
		public String referenecedMember;
		public IDefinition definition;
		public String unresolvableIdentifier;
	}

	/**
	 * This is a non-null empty block, so an empty body is reported as SUCCESS and not as a
	 * failure.
	 */
	public static IElement emptyTree()
	{
		return new BlockElement();
	}

	public ElementParseResult parse(IASNode root)
	{
		IElement elem;
		if (root instanceof IFunctionNode)
		{
			elem = function((IFunctionNode) root);
		}
		else
		{
			elem = block(root);
		}
		// Only a null tree counts as failure; an empty block is still a success.
		ParseResult result = elem == null ? ParseResult.UNEXPECTED_ITEM : ParseResult.SUCCESS;
		return new ElementParseResult(result, elem);
	}

	private IElement function(IFunctionNode func)
	{
		// Only the function's scoped body is parsed, so the signature plays no part in the result.
		return block(func.getScopedNode());
	}

	private IElement block(IASNode node)
	{
		// A null node, such as a missing body, yields null, which parse reports as
		// UNEXPECTED_ITEM.
		if (node == null)
			return null;

		IElement elem;
		// A node that is itself a recognized statement is returned directly, and its children are
		// not examined.
		if ((elem = statement(node)) != null)
			return elem;

		List<IElement> childElems = new ArrayList<IElement>();
		for (IASNode child : CodeModelSupport.getChildren(node))
		{
			if ((elem = statement(child)) != null)
			{
				childElems.add(elem);
			}
			else
			{
				// One unrecognized child abandons the whole block, and any statements already
				// collected are discarded.
				return null;
			}
		}
		if (childElems.isEmpty())
		{
			return emptyTree();
		}
		else if (childElems.size() == 1)
		{
			// A single statement is returned without a wrapper, so one call gives a
			// FunctionCallElement while two calls give a BlockElement holding both.
			return childElems.get(0);
		}
		else
		{
			IBlockElement block = new BlockElement();
			block.setChildren(childElems);
			return block;
		}
	}

	/**
	 * Returns the first non-null result from the recognizers, tried in the order written.
	 */
	private IElement statement(IASNode node)
	{
		IElement elem;
		if ((elem = memberAssignment(node)) != null)
		{
			return elem;
		}
		else if ((elem = functionCall(node)) != null)
		{
			return elem;
		}
		else if ((elem = variableDecl(node)) != null)
		{
			return elem;
		}
		else if ((elem = condition(node)) != null)
		{
			return elem;
		}
		return null;
	}

	private IElement condition(IASNode node)
	{
		if (node instanceof IIfNode)
		{
			IIfNode ifNode = (IIfNode) node;
			// An if with any else-if or else branch is rejected, because the element models only
			// the one guarded block.
			if (ifNode.getElseIfNodes().length > 0 || ifNode.getElseNode() != null)
				return null;

			IExpressionNode cond = ifNode.getConditionalExpressionNode();

			IfElement elem = new IfElement();
			// Only an equality comparison fills the element. For `if (x.state == "open")`, id
			// gives the definition of x, or target "x" if x is unresolved, and member "state", and
			// the literal gives the value; any other condition leaves member or value unset, and
			// the check below then rejects the if.
			if (cond instanceof IBinaryOperatorNode)
			{
				IBinaryOperatorNode opNode = (IBinaryOperatorNode) cond;
				if (opNode.getOperator() == OperatorType.EQUAL)
				{
					DefinitionResolutionResult target = id(opNode.getLeftOperandNode());
					if (target != null)
					{
						elem.setDefinition(target.definition);
						elem.setTarget(target.unresolvableIdentifier);
						elem.setMember(target.referenecedMember);
					}


					if (opNode.getRightOperandNode() instanceof ILiteralNode)
					{
						elem.setValue(((ILiteralNode) opNode.getRightOperandNode()).getValue(true));
					}
				}
			}

			IElement block = block(ifNode.getStatementContentsNode());
			// The body must itself parse, and both member and value must be set; otherwise the if
			// is rejected, and that also fails the enclosing block.
			if (block != null && (elem.getMember() != null) && (elem.getValue() != null))
			{
				// A multi-statement body is flattened into the if's own children; a single
				// statement becomes a one-element collection.
				if (block instanceof BlockElement)
				{
					elem.setChildren(((BlockElement) block).getChildren());
				}
				else
				{
					elem.setChildren(Collections.singleton(block));
				}
				return elem;
			}
		}
		return null;
	}

	private IElement memberAssignment(IASNode node)
	{
		if (node instanceof IBinaryOperatorNode)
		{
			IBinaryOperatorNode opEx = (IBinaryOperatorNode) node;
			// Compound and other binary operators are not treated as assignments.
			if (opEx.getOperator() != OperatorType.ASSIGNMENT)
			{
				return null;
			}
			IExpressionNode left = opEx.getLeftOperandNode();
			IExpressionNode right = opEx.getRightOperandNode();

			MemberAssignmentElement elem = new MemberAssignmentElement();
			if (right instanceof ILiteralNode)
			{
				elem.setValue(((ILiteralNode) right).getValue(true));
			}

			DefinitionResolutionResult target;
			if ((target = id(left)) != null)
			{
				elem.setMember(target.referenecedMember);
				elem.setDefinition(target.definition);
				elem.setTarget(target.unresolvableIdentifier);
			}
			// For `this.label = "OK"`, id gives member "label" and the literal gives the value, so
			// it is accepted; `label = name` has no literal value and returns null.
			if (elem.getMember() != null && elem.getValue() != null)
			{
				return elem;
			}
		}
		return null;
	}

	/**
	 * Tries to resolve the definition that contains the given node.
	 */
	private DefinitionResolutionResult id(IASNode node)
	{
		DefinitionResolutionResult result = new DefinitionResolutionResult();
		// A bare identifier is taken as a member of the enclosing class, so `width = 5` gets that
		// class's definition and member "width".
		if (node instanceof IIdentifierNode)
		{
			IDefinition parent = CodeModelSupport.getDefinition(node.getAncestorOfType(IClassNode.class));

			result.definition = parent;
			result.referenecedMember = ((IIdentifierNode) node).getName();
			return result;
		}
		else if (node instanceof IMemberAccessExpressionNode)
		{
			IMemberAccessExpressionNode memNode = (IMemberAccessExpressionNode) node;
			if (memNode.getRightOperandNode() instanceof IIdentifierNode)
			{
				// For `a.b`, the definition is resolved from `a`; if that fails and `a` is a plain
				// identifier, its name is kept as the target, while `b` is always the member.
				result.definition = ExpressionNodeUtils.getDefinition(memNode.getLeftOperandNode());
				if (result.definition == null && memNode.getLeftOperandNode() instanceof IIdentifierNode)
				{
					result.unresolvableIdentifier = ((IIdentifierNode)memNode.getLeftOperandNode()).getName();
				}

				result.referenecedMember = ((IIdentifierNode) memNode.getRightOperandNode()).getName();
				return result;
			}
		}
		// Any other shape, including null or a member access whose right side is not an
		// identifier, gives null, which callers treat as unrecognized.
		return null;
	}

	private IElement variableDecl(IASNode node)
	{
		if (node instanceof IVariableNode)
		{
			IVariableElement var = new VariableElement();
			IVariableNode varNode = (IVariableNode) node;

			var.setType(varNode.getVariableType());
			var.setName(varNode.getName());
			IExpressionNode value = varNode.getAssignedValueNode();

			// A declaration with no initializer, or one initialized from anything other than an
			// identifier or member access, is rejected.
			DefinitionResolutionResult valueId = id(value);
			if (valueId == null)
				return null;

			MemberAccessElement memAccess = new MemberAccessElement();
			memAccess.setDefinition(valueId.definition);
			memAccess.setTarget(valueId.unresolvableIdentifier);
			memAccess.setMember(valueId.referenecedMember);

			// The initializer is stored as a MemberAccessElement, so `var w:int = panel.width`
			// records member "width" with the definition resolved from panel.
			var.setDefinition(memAccess);
			return var;
		}
		return null;
	}

	private IFunctionCallElement functionCall(IASNode node)
	{
		if (node instanceof IFunctionCallNode)
		{
			IFunctionCallNode func = (IFunctionCallNode) node;

			FunctionCallElement elem = new FunctionCallElement();

			List<IArgument> args = new ArrayList<IArgument>();
			for (IExpressionNode param : func.getArgumentNodes())
			{
				// An argument that is neither a literal nor a recognized call rejects the whole
				// call.
				IArgument arg = parameter(param);
				if (arg == null)
					return null;
				args.add(arg);
			}
			elem.setArguments(args);

			// Even with every argument parsed, a call whose name is not an identifier or member
			// access returns null.
			DefinitionResolutionResult funcName = id(func.getNameNode());

			if (funcName != null)
			{
				elem.setMember(funcName.referenecedMember);
				elem.setDefinition(funcName.definition);
				elem.setTarget(funcName.unresolvableIdentifier);

				// `new Foo(1)` gives the same element as a plain call, with only the instantiation
				// flag set.
				elem.setInstantiation(func.isNewExpression());
				return elem;
			}
		}
		return null;
	}

	private IArgument parameter(IExpressionNode node)
	{
		if (node instanceof ILiteralNode)
		{
			return FunctionCallElement.literalArgument(((ILiteralNode) node).getValue(true));
		}
		// Nested calls recurse through functionCall, so `f(g(1), "a")` builds an argument tree of
		// any depth.
		IFunctionCallElement func = functionCall(node);
		return func == null ? null : FunctionCallElement.functionCallArgument(func);
	}
}
