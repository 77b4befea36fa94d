/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.util;

import flex2.compiler.common.PathResolver;

/** Per-thread state of the compiler. */
public final class ThreadLocalToolkit
{
	private static final ThreadLocal<PathResolver> pathResolver = new ThreadLocal<PathResolver>();

	private ThreadLocalToolkit()
	{
	}

	public static void setPathResolver(PathResolver resolver)
	{
		pathResolver.set(resolver);
	}

	public static PathResolver getPathResolver()
	{
		return pathResolver.get();
	}
}
