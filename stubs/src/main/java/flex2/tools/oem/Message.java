/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

/** One message of a build: its level ("error", "warning" or "info"), where it points and its text (toString). */
public interface Message
{
	String ERROR = "error";
	String WARNING = "warning";
	String INFO = "info";

	String getLevel();

	String getPath();

	int getLine();

	int getColumn();
}
