/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

import java.util.HashMap;
import java.util.Map;

/** Compilation state shared between the application builds of a workspace. */
public class ApplicationCache
{
	private final Map<Object, Object> entries = new HashMap<Object, Object>();

	public void clear()
	{
		entries.clear();
	}
}
