/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.flexbuilder;

import flex2.tools.oem.Library;

/** The IDE's library builder. */
public class BuilderLibrary extends Library
{
	public BuilderLibrary()
	{
	}
}
