/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

/** A message of the compiler, its text looked up by its class. */
public interface ILocalizableMessage
{
	String ERROR = "error"; //$NON-NLS-1$
	String WARNING = "warning"; //$NON-NLS-1$
	String INFO = "info"; //$NON-NLS-1$

	/** One of {@link #ERROR}, {@link #WARNING}, {@link #INFO}. */
	String getLevel();

	String getPath();

	int getLine();

	int getColumn();
}
