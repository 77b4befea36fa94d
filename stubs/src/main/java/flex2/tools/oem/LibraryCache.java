/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

/** Library (SWC) state shared between builds. */
public class LibraryCache
{
	public LibraryCache()
	{
	}
}
