/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.linker;

/** Units that cannot be linked. */
public class LinkerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LinkerException(String message)
	{
		super(message);
	}
}
