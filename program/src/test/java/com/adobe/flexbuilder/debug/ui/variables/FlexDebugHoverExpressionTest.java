package com.adobe.flexbuilder.debug.ui.variables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexide.as.core.IASDataProvider;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IOperatorNode;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.junit.jupiter.api.Test;

/**
 * Hovering over code while debugging shows the value of the expression under the mouse. The
 * expression is read from the code model's tree at the mouse: an identifier, widened over the member
 * accesses it ends and the index accesses it is the base of; a selection is taken as written.
 */
class FlexDebugHoverExpressionTest
{
	/** The source "a.b[i] + 1" as the code model's tree of it. */
	private static final String TEXT = "a.b[i] + 1";

	private final Map<String, Object> a = new HashMap<String, Object>();
	private final Map<String, Object> b = new HashMap<String, Object>();
	private final Map<String, Object> i = new HashMap<String, Object>();
	private final Map<String, Object> ab = new HashMap<String, Object>();
	private final Map<String, Object> abi = new HashMap<String, Object>();
	private final Map<String, Object> one = new HashMap<String, Object>();

	private final IASNode nodeA = node(IIdentifierNode.class, a, 0, 1);
	private final IASNode nodeB = node(IIdentifierNode.class, b, 2, 3);
	private final IASNode nodeI = node(IIdentifierNode.class, i, 4, 5);
	private final IASNode nodeAB = node(IMemberAccessExpressionNode.class, ab, 0, 3);
	private final IASNode nodeABI = node(IDynamicAccessNode.class, abi, 0, 6);
	private final IASNode nodeOne = node(ILiteralNode.class, one, 9, 10);

	FlexDebugHoverExpressionTest()
	{
		a.put("getParent", nodeAB);
		b.put("getParent", nodeAB);
		ab.put("getParent", nodeABI);
		ab.put("getOperator", IOperatorNode.OperatorType.MEMBER_ACCESS);
		ab.put("getLeftOperandNode", nodeA);
		ab.put("getRightOperandNode", nodeB);
		i.put("getParent", nodeABI);
		abi.put("getOperator", IOperatorNode.OperatorType.DYNAMIC_ACCESS);
		abi.put("getLeftOperandNode", nodeAB);
		abi.put("getRightOperandNode", nodeI);
		abi.put("getChildCount", 2);
		abi.put("getChild", (Function<Object[], Object>) args -> ((Integer) args[0]) == 0 ? nodeAB : nodeI);
	}

	private static IASNode node(Class<? extends IASNode> type, final Map<String, Object> answers, int start, int end)
	{
		answers.put("getStart", start);
		answers.put("getEnd", end);
		return (IASNode) Proxy.newProxyInstance(FlexDebugHoverExpressionTest.class.getClassLoader(),
				new Class<?>[] { type }, (proxy, method, args) -> {
					if (method.getName().equals("equals"))
						return proxy == args[0];
					if (method.getName().equals("hashCode"))
						return System.identityHashCode(proxy);
					Object answer = answers.get(method.getName());
					if (answer instanceof Function)
						return ((Function<Object[], Object>) answer).apply(args);
					if (answer == null && method.getReturnType() == int.class)
						return 0;
					return answer;
				});
	}

	/** The editor's document of TEXT, which answers offset questions from the tree above. */
	private IDocument document()
	{
		final IASNode[] identifiers = { nodeA, nodeB, nodeI, nodeOne };
		final IASNode root = (IASNode) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IASNode.class }, (proxy, method, args) -> {
					if (method.getName().equals("getContainingNode"))
					{
						int offset = (Integer) args[0];
						for (IASNode n : identifiers)
							if (n.getStart() < offset && offset <= n.getEnd())
								return n;
					}
					return null;
				});
		final org.eclipse.jface.text.Document text = new org.eclipse.jface.text.Document(TEXT);
		return (IDocument) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDocument.class, IASDataProvider.class }, (proxy, method, args) -> {
					if (method.getName().equals("getOffsetInformation"))
						return new ASOffsetInformation((Integer) args[0], root);
					return method.invoke(text, args);
				});
	}

	private String hoverAt(int offset)
	{
		return FlexDebugHover.getExpression(document(), new Region(offset, 0));
	}

	@Test
	void hoveringOverAMemberShowsTheWholeIndexedMemberExpression()
	{
		assertEquals("a.b[i]", hoverAt(2));
	}

	@Test
	void hoveringOverTheObjectOfAMemberAccessShowsOnlyTheObject()
	{
		assertEquals("a", hoverAt(0));
	}

	@Test
	void hoveringOverAnIndexShowsOnlyTheIndex()
	{
		assertEquals("i", hoverAt(4));
	}

	@Test
	void hoveringOverAnythingButAnIdentifierShowsNothing()
	{
		assertEquals("", hoverAt(9));
		assertEquals("", hoverAt(7));
	}

	@Test
	void aSelectionIsShownAsWrittenWithoutSurroundingSpaces()
	{
		assertEquals("b[i] +", FlexDebugHover.getExpression(document(), new Region(2, 7)));
	}
}
