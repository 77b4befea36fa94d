/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.parser;

import macromedia.asc.util.ObjectList;

public class ParameterListNode extends Node
{
	public ObjectList<Node> items = new ObjectList<Node>();
}
