/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.util;

public class ContextStatics
{
	public static boolean useVerboseErrors = true;

	/** Clears the per-compile data so the next compile can use it again. */
	public void reuse()
	{
	}
}
