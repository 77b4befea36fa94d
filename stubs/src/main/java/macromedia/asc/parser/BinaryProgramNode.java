/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.parser;

import macromedia.asc.semantics.Evaluator;
import macromedia.asc.semantics.QName;
import macromedia.asc.semantics.Value;
import macromedia.asc.util.Context;
import macromedia.asc.util.ObjectList;

/** The program read from compiled byte code. */
public class BinaryProgramNode extends ProgramNode
{
	public ObjectList<QName> toplevelDefinitions = new ObjectList<QName>();
	public ObjectList<ClassDefinitionNode> clsdefs = new ObjectList<ClassDefinitionNode>();

	public Value evaluate(Context cx, Evaluator evaluator)
	{
		return evaluator.evaluate(cx, this);
	}
}
