/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

import java.util.ArrayList;
import java.util.List;

/** The configuration of a library compile. */
public class CompcConfiguration extends ToolsConfiguration
{
	/** The sources the library includes (include-sources). */
	public List<String> getIncludeSources()
	{
		return new ArrayList<String>(getValues("include-sources")); //$NON-NLS-1$
	}
}
