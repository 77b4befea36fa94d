/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.swc;

/** Libraries (SWCs) kept between builds. */
public class SwcCache
{
	/** How many libraries are kept. */
	public static int CACHE_MAX_SIZE = 100;
}
