/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.parser;

public class LiteralStringNode extends Node
{
	public String value;

	public LiteralStringNode(String value)
	{
		this.value = value;
	}
}
