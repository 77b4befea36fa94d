/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.abc;

import macromedia.asc.parser.BinaryProgramNode;
import macromedia.asc.parser.ProgramNode;
import macromedia.asc.util.Context;

/** Reads compiled byte code into a program node. The stand-in decodes no definitions: the
 * program it returns is empty, so nothing from compiled libraries enters the old code model. */
public class AbcParser
{
	private final Context cx;
	private final byte[] abc;

	public AbcParser(Context cx, byte[] abc)
	{
		this.cx = cx;
		this.abc = abc;
	}

	public ProgramNode parseAbc()
	{
		return new BinaryProgramNode();
	}
}
