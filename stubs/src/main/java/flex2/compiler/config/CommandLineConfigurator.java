/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads command-line options ("-name value...", "-name=value,value", "-name+=value") into a
 * configuration buffer. A value without an option before it goes to the default option, and is
 * an error when there is none.
 */
public class CommandLineConfigurator
{
	public static final String SOURCE_COMMAND_LINE = "command line"; //$NON-NLS-1$

	private CommandLineConfigurator()
	{
	}

	public static void parse(ConfigurationBuffer buffer, String defaultVar, String[] args) throws ConfigurationException
	{
		String var = null;
		List<String> values = null;
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			if (arg.startsWith("-") || arg.startsWith("+")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				if (var != null)
					buffer.setVar(var, values, SOURCE_COMMAND_LINE, -1);
				String name = arg.substring(arg.startsWith("--") ? 2 : 1); //$NON-NLS-1$
				int eq = name.indexOf('=');
				if (eq == 0 || name.length() == 0)
					throw new ConfigurationException("Unknown option " + arg, arg, SOURCE_COMMAND_LINE, -1); //$NON-NLS-1$
				values = new ArrayList<String>();
				if (eq > 0)
				{
					String value = name.substring(eq + 1);
					name = name.substring(0, eq);
					if (name.endsWith("+")) //$NON-NLS-1$
						name = name.substring(0, name.length() - 1);
					for (String v : value.split(",")) //$NON-NLS-1$
						if (v.length() > 0)
							values.add(v);
					buffer.setVar(name, values, SOURCE_COMMAND_LINE, -1);
					var = null;
				}
				else
				{
					var = name;
				}
			}
			else if (var != null)
			{
				values.add(arg);
			}
			else if (defaultVar != null)
			{
				List<String> v = new ArrayList<String>();
				v.add(arg);
				buffer.setVar(defaultVar, v, SOURCE_COMMAND_LINE, -1);
			}
			else
			{
				throw new ConfigurationException("Unexpected value " + arg, null, SOURCE_COMMAND_LINE, -1); //$NON-NLS-1$
			}
		}
		if (var != null)
			buffer.setVar(var, values, SOURCE_COMMAND_LINE, -1);
	}
}
