/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

/** A compile that ended with errors; the errors went to the logger. */
public class CompilerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CompilerException()
	{
		super();
	}

	public CompilerException(String message)
	{
		super(message);
	}
}
