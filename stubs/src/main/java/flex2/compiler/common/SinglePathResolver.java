/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import flex2.compiler.io.VirtualFile;

/** One way of resolving a path the compiler names. */
public interface SinglePathResolver
{
	VirtualFile resolve(String relative);
}
