/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

import java.util.Map;

/** Base of the command-line tools. */
public class Tool
{
	/**
	 * The licences of a licence file. The stand-in reads none: there is no licence service, so no
	 * licence is found.
	 * @return null
	 */
	protected static Map<String, String> getLicenseMapFromFile(String fileName)
	{
		return null;
	}
}
