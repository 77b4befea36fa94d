/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

/** Receives the progress of a build. */
public interface ProgressMeter
{
	void start();

	void end();

	void percentDone(int n);
}
