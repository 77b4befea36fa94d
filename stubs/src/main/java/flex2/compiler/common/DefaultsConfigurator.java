/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import java.util.Arrays;

import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;

/** The options every compile starts from. */
public class DefaultsConfigurator
{
	private static final String SOURCE = "defaults"; //$NON-NLS-1$

	private DefaultsConfigurator()
	{
	}

	public static void loadDefaults(ConfigurationBuffer buffer) throws ConfigurationException
	{
		buffer.setVar("compiler.as3", Arrays.asList("true"), SOURCE, -1); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.setVar("compiler.strict", Arrays.asList("true"), SOURCE, -1); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.setVar("default-frame-rate", Arrays.asList("24"), SOURCE, -1); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.setVar("default-script-limits", Arrays.asList("1000", "60"), SOURCE, -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buffer.setVar("default-background-color", Arrays.asList("0xFFFFFF"), SOURCE, -1); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void loadCompcDefaults(ConfigurationBuffer buffer) throws ConfigurationException
	{
		loadDefaults(buffer);
		buffer.setVar("directory", Arrays.asList("false"), SOURCE, -1); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
