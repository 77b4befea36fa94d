/* Stand-in for the syntax-tree visitor base of the legacy SDK's SWF tools (swfutils, not served on
 * Maven Central): evaluates every node kind to nothing, so a subclass handles only the nodes it
 * overrides. */
package flash.swf.tools.as3;

import macromedia.asc.parser.BinaryProgramNode;
import macromedia.asc.parser.ClassDefinitionNode;
import macromedia.asc.parser.ProgramNode;
import macromedia.asc.semantics.Evaluator;
import macromedia.asc.semantics.Value;
import macromedia.asc.util.Context;

public class EvaluatorAdapter implements Evaluator
{
	public Value evaluate(Context cx, ProgramNode node)
	{
		return null;
	}

	public Value evaluate(Context cx, BinaryProgramNode node)
	{
		return null;
	}

	public Value evaluate(Context cx, ClassDefinitionNode node)
	{
		return null;
	}
}
