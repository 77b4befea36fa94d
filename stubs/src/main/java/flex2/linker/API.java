/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.linker;

import java.util.List;

import flash.swf.Movie;
import flex2.compiler.common.Configuration;
import flex2.tools.PostLink;

/** Links compiled units into a movie; the stand-in has no linker. */
public final class API
{
	private API()
	{
	}

	public static Movie link(List<?> units, PostLink postLink, Configuration configuration) throws LinkerException
	{
		throw new LinkerException("The SDK linker is not available."); //$NON-NLS-1$
	}
}
