/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.parser;

import macromedia.asc.semantics.Evaluator;
import macromedia.asc.semantics.Value;
import macromedia.asc.util.Context;

public class ProgramNode extends Node
{
	public StatementListNode statements = new StatementListNode();

	public Value evaluate(Context cx, Evaluator evaluator)
	{
		return evaluator.evaluate(cx, this);
	}
}
