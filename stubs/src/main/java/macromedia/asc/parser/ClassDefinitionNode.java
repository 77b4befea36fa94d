/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.parser;

import macromedia.asc.semantics.Evaluator;
import macromedia.asc.semantics.Value;
import macromedia.asc.util.Context;
import macromedia.asc.util.ObjectList;

public class ClassDefinitionNode extends Node
{
	public IdentifierNode name;
	public AttributeListNode attrs;
	public StatementListNode metaData;
	public ObjectList<Node> instanceinits = new ObjectList<Node>();
	public StatementListNode statements = new StatementListNode();
	public Node baseclass;
	public ListNode interfaces;
	private final boolean isInterface;

	public ClassDefinitionNode(IdentifierNode name, boolean isInterface)
	{
		this.name = name;
		this.isInterface = isInterface;
	}

	public boolean isInterface()
	{
		return isInterface;
	}

	public Value evaluate(Context cx, Evaluator evaluator)
	{
		return evaluator.evaluate(cx, this);
	}
}
