/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import java.util.HashMap;
import java.util.Map;

/** The compiler's configuration. */
public class Configuration
{
	private static final Map<String, String> ALIASES = new HashMap<String, String>();
	static
	{
		ALIASES.put("l", "compiler.library-path"); //$NON-NLS-1$ //$NON-NLS-2$
		ALIASES.put("el", "compiler.external-library-path"); //$NON-NLS-1$ //$NON-NLS-2$
		ALIASES.put("sp", "compiler.source-path"); //$NON-NLS-1$ //$NON-NLS-2$
		ALIASES.put("rsl", "runtime-shared-libraries"); //$NON-NLS-1$ //$NON-NLS-2$
		ALIASES.put("keep", "compiler.keep-generated-actionscript"); //$NON-NLS-1$ //$NON-NLS-2$
		ALIASES.put("o", "output"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Short option names and the options they stand for. */
	public static Map<String, String> getAliases()
	{
		return new HashMap<String, String>(ALIASES);
	}
}
