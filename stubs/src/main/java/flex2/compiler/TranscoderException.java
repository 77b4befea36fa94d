/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

/** An asset that cannot be transcoded. */
public class TranscoderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TranscoderException(String message)
	{
		super(message);
	}
}
