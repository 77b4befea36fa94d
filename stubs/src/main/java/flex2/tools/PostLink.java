/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

import flex2.compiler.common.Configuration;

/** Work done on a linked movie (optimizing) under a configuration. */
public class PostLink
{
	private final Configuration configuration;

	public PostLink(Configuration configuration)
	{
		this.configuration = configuration;
	}

	public Configuration getConfiguration()
	{
		return configuration;
	}
}
