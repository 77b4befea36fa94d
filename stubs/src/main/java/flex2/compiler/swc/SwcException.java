/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.swc;

/** A library (SWC) that cannot be read or written. */
public class SwcException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public SwcException(String message)
	{
		super(message);
	}

	public SwcException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
