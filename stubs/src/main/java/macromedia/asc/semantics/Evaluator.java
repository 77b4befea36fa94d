/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.semantics;

import macromedia.asc.parser.BinaryProgramNode;
import macromedia.asc.parser.ClassDefinitionNode;
import macromedia.asc.parser.ProgramNode;
import macromedia.asc.util.Context;

/** Visitor over the syntax tree: each node hands itself to the matching evaluate method. */
public interface Evaluator
{
	Value evaluate(Context cx, ProgramNode node);

	Value evaluate(Context cx, BinaryProgramNode node);

	Value evaluate(Context cx, ClassDefinitionNode node);
}
