/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

import java.util.List;

/** Work done on the units of an application before they are linked. */
public class PreLink implements flex2.compiler.PreLink
{
	/**
	 * An empty body here; the SDK's pre-link works on the units.
	 */
	public void run(List<?> units)
	{
	}
}
