/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

import java.io.File;

/** Resolves a path the build names to a file. */
public interface PathResolver
{
	File resolve(String relative);
}
