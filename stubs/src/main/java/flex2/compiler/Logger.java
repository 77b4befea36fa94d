/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

/** Receives the problems the compiler reports. */
public interface Logger
{
	int errorCount();

	int warningCount();

	void logInfo(String message);

	void logDebug(String message);

	void logWarning(String message);

	void logError(String message);

	void logInfo(String path, int line, String message);

	void logDebug(String path, int line, String message);

	void logWarning(String path, int line, String message);

	void logError(String path, int line, String message);

	void logInfo(String path, int line, int col, String message);

	void logDebug(String path, int line, int col, String message);

	void logWarning(String path, int line, int col, String message);

	void logError(String path, int line, int col, String message);

	void log(ILocalizableMessage message);

	void log(ILocalizableMessage message, String extraData);
}
