/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The compiler options given so far, by option name (aliases resolved), each with the values of
 * every place that set it.
 */
public class ConfigurationBuffer
{
	private final Class<?> configurationClass;
	private final Map<String, String> aliases;
	private final Map<String, List<List<String>>> vars = new LinkedHashMap<String, List<List<String>>>();

	public ConfigurationBuffer(Class<?> configurationClass, Map<String, String> aliases)
	{
		this.configurationClass = configurationClass;
		this.aliases = aliases != null ? aliases : new LinkedHashMap<String, String>();
	}

	public Class<?> getConfigurationClass()
	{
		return configurationClass;
	}

	String unalias(String var)
	{
		String name = aliases.get(var);
		return name != null ? name : var;
	}

	public void setVar(String var, List<String> values, String source, int line) throws ConfigurationException
	{
		if (var == null || var.length() == 0)
			throw new ConfigurationException("Missing option name", var, source, line); //$NON-NLS-1$
		String name = unalias(var);
		List<List<String>> list = vars.get(name);
		if (list == null)
		{
			list = new ArrayList<List<String>>();
			vars.put(name, list);
		}
		list.add(new ArrayList<String>(values));
	}

	public void clearVar(String var, String source, int line) throws ConfigurationException
	{
		vars.remove(unalias(var));
	}

	/**
	 * @return the values set for the option (a list per place that set it), or null
	 */
	public List<List<String>> peekConfigurationVar(String var)
	{
		return vars.get(unalias(var));
	}
}
