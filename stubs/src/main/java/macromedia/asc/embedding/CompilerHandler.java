/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.embedding;

public class CompilerHandler
{
	public void error(String filename, int ln, int col, String msg, String source)
	{
	}

	public void warning(String filename, int ln, int col, String msg, String source)
	{
	}
}
