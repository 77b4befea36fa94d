/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

/** A compile refused for want of a licence. */
public class LicenseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LicenseException(String message)
	{
		super(message);
	}
}
