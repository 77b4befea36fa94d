/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import java.util.ArrayList;
import java.util.List;

import flex2.compiler.io.VirtualFile;

/** Asks its resolvers in the order they were added; the first answer wins. */
public class PathResolver implements SinglePathResolver
{
	private final List<SinglePathResolver> resolvers = new ArrayList<SinglePathResolver>();

	public void addSinglePathResolver(SinglePathResolver resolver)
	{
		resolvers.add(resolver);
	}

	/** Asks the given resolver first, then the added ones. */
	public VirtualFile resolve(SinglePathResolver first, String relative)
	{
		VirtualFile f = first != null ? first.resolve(relative) : null;
		return f != null ? f : resolve(relative);
	}

	public VirtualFile resolve(String relative)
	{
		for (SinglePathResolver r : resolvers)
		{
			VirtualFile f = r.resolve(relative);
			if (f != null)
				return f;
		}
		return null;
	}
}
