/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

/** Receives the messages of a build. */
public interface Logger
{
	void log(Message message, int errorCode, String source);
}
