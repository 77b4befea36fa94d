/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import flex2.compiler.io.VirtualFile;

/**
 * The compiler options given so far, by option name (aliases resolved), each with the values of
 * every place that set it, plus the tokens (${name}) the values may use.
 */
public class ConfigurationBuffer
{
	private final Class<?> configurationClass;
	private final Map<String, String> aliases;
	private final Map<String, List<ConfigurationValue>> vars = new LinkedHashMap<String, List<ConfigurationValue>>();
	private final Map<String, String> tokens = new LinkedHashMap<String, String>();
	private String defaultVar;
	private int checksum;
	private int checksumTs;

	public ConfigurationBuffer(Class<?> configurationClass)
	{
		this(configurationClass, null);
	}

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

	public void setDefaultVar(String var)
	{
		defaultVar = var;
	}

	public String getDefaultVar()
	{
		return defaultVar;
	}

	public void setVar(String var, String value, String source, int line) throws ConfigurationException
	{
		setVar(var, Collections.singletonList(value), source, line);
	}

	public void setVar(String var, List<String> values, String source, int line) throws ConfigurationException
	{
		setVar(var, values, source, line, null, true);
	}

	/**
	 * @param contextPath the folder relative paths of the values are resolved against, or null
	 * @param append false replaces the values set before, true adds to them
	 */
	public void setVar(String var, List<String> values, String source, int line, String contextPath, boolean append) throws ConfigurationException
	{
		// Any option name is accepted here. The SDK's buffer checks the name against the options
		// of the configuration class and throws for one it does not know.
		if (var == null || var.length() == 0)
			throw new ConfigurationException("Missing option name", var, source, line); //$NON-NLS-1$
		String name = unalias(var);
		List<ConfigurationValue> list = vars.get(name);
		if (list == null || !append)
		{
			list = new ArrayList<ConfigurationValue>();
			vars.put(name, list);
		}
		List<String> args = new ArrayList<String>();
		for (String value : values)
			args.add(replaceTokens(value));
		list.add(new ConfigurationValue(name, args, source, line, contextPath));
		checksum = 31 * checksum + name.hashCode() + args.hashCode();
		checksumTs = 31 * checksumTs + name.hashCode() + args.hashCode();
	}

	public void clearVar(String var, String source, int line) throws ConfigurationException
	{
		vars.remove(unalias(var));
	}

	/** @return the values set for the option, or null */
	public List<ConfigurationValue> peekConfigurationVar(String var)
	{
		return vars.get(unalias(var));
	}

	/** @return the values set for the option, or null */
	public List<ConfigurationValue> getVar(String var)
	{
		return peekConfigurationVar(var);
	}

	/** All options set, by name. */
	public Map<String, List<ConfigurationValue>> getVars()
	{
		return Collections.unmodifiableMap(vars);
	}

	public void setToken(String name, String value)
	{
		tokens.put(name, value);
	}

	public String getToken(String name)
	{
		String value = tokens.get(name);
		return value != null ? value : System.getProperty(name);
	}

	String replaceTokens(String value)
	{
		if (value == null)
			return null;
		for (Map.Entry<String, String> token : tokens.entrySet())
			value = value.replace("${" + token.getKey() + "}", token.getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
	}

	/** Adds a configuration file read to the checksums (the time-stamped one takes its date). */
	public void calculateChecksum(VirtualFile file)
	{
		checksum = 31 * checksum + file.getName().hashCode();
		File f = new File(file.getName());
		calculateChecksum(file.getName(), f.exists() ? Long.valueOf(f.lastModified()) : null);
	}

	public void calculateChecksum(String name, Long lastModified)
	{
		checksumTs = 31 * checksumTs + name.hashCode() + (lastModified != null ? lastModified.hashCode() : 0);
	}

	/** Checksum of the options set. */
	public int checksum()
	{
		return checksum;
	}

	/** Checksum of the options set and of the dates of the files they came from. */
	public int checksum_ts()
	{
		return checksumTs;
	}

	/** Hands the options to the configuration. */
	public void commit(Object configuration) throws ConfigurationException
	{
		// Any other configuration object is left unchanged here. The SDK's buffer calls the
		// configuration's setter method for each option.
		if (configuration instanceof flex2.compiler.common.Configuration)
		{
			Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
			for (Map.Entry<String, List<ConfigurationValue>> e : vars.entrySet())
			{
				List<String> all = new ArrayList<String>();
				for (ConfigurationValue v : e.getValue())
					all.addAll(v.getArgs());
				values.put(e.getKey(), all);
			}
			((flex2.compiler.common.Configuration) configuration).setValues(values);
		}
	}
}
