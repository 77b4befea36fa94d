/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;
import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;

/** The compiler's configuration: the options committed from a configuration buffer. */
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

	private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
	private final Map<String, Object> overrides = new HashMap<String, Object>();
	private final Set<String> externs = new LinkedHashSet<String>();
	private final Set<String> includes = new LinkedHashSet<String>();
	private ConfigurationPathResolver configPathResolver;
	private CompilerConfiguration compilerConfiguration;

	/** Short option names and the options they stand for. */
	public static Map<String, String> getAliases()
	{
		return new HashMap<String, String>(ALIASES);
	}

	/** Takes the options of a configuration buffer (see ConfigurationBuffer.commit). */
	public void setValues(Map<String, List<String>> newValues)
	{
		values.clear();
		values.putAll(newValues);
	}

	/** The values of an option, never null. */
	public List<String> getValues(String var)
	{
		List<String> list = values.get(var);
		return list != null ? list : Collections.<String>emptyList();
	}

	protected String getValue(String var, int index)
	{
		List<String> list = getValues(var);
		return list.size() > index ? list.get(index) : null;
	}

	protected String getLastValue(String var)
	{
		List<String> list = getValues(var);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	protected boolean getBoolean(String var)
	{
		return Boolean.parseBoolean(getLastValue(var));
	}

	protected int getInt(String var, int index)
	{
		String value = getValue(var, index);
		if (value == null)
			return 0;
		value = value.trim();
		if (value.startsWith("0x") || value.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
			return (int) Long.parseLong(value.substring(2), 16);
		if (value.startsWith("#")) //$NON-NLS-1$
			return (int) Long.parseLong(value.substring(1), 16);
		return Integer.parseInt(value);
	}

	private int intSetting(String name, String var, int index)
	{
		Object o = overrides.get(name);
		return o instanceof Integer ? ((Integer) o).intValue() : getInt(var, index);
	}

	/** The files the values of a path option name, relative ones resolved against the configuration root. */
	protected VirtualFile[] getFiles(String var)
	{
		List<VirtualFile> files = new ArrayList<VirtualFile>();
		for (String path : getValues(var))
		{
			File f = new File(path);
			if (!f.isAbsolute() && configPathResolver != null && configPathResolver.getRoot() != null)
				f = new File(configPathResolver.getRoot(), path);
			files.add(new LocalFile(f));
		}
		return files.toArray(new VirtualFile[files.size()]);
	}

	public CompilerConfiguration getCompilerConfiguration()
	{
		if (compilerConfiguration == null)
			compilerConfiguration = new CompilerConfiguration(this);
		return compilerConfiguration;
	}

	public void setConfigPathResolver(ConfigurationPathResolver resolver)
	{
		configPathResolver = resolver;
	}

	public ConfigurationPathResolver getConfigPathResolver()
	{
		return configPathResolver;
	}

	/** Checks the options committed; the stand-in only checks that numeric options are numbers. */
	public void validate(ConfigurationBuffer buffer) throws ConfigurationException
	{
		try
		{
			getScriptRecursionLimit();
			getScriptTimeLimit();
			getFrameRate();
			backgroundColor();
		}
		catch (NumberFormatException e)
		{
			throw new ConfigurationException(e.getMessage());
		}
	}

	public int getScriptRecursionLimit()
	{
		return intSetting("script-recursion-limit", "default-script-limits", 0); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setScriptRecursionLimit(int limit)
	{
		overrides.put("script-recursion-limit", Integer.valueOf(limit)); //$NON-NLS-1$
	}

	public int getScriptTimeLimit()
	{
		return intSetting("script-time-limit", "default-script-limits", 1); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setScriptTimeLimit(int limit)
	{
		overrides.put("script-time-limit", Integer.valueOf(limit)); //$NON-NLS-1$
	}

	public int getFrameRate()
	{
		return intSetting("frame-rate", "default-frame-rate", 0); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setFrameRate(int rate)
	{
		overrides.put("frame-rate", Integer.valueOf(rate)); //$NON-NLS-1$
	}

	public int backgroundColor()
	{
		return intSetting("background-color", "default-background-color", 0); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setBackgroundColor(int color)
	{
		overrides.put("background-color", Integer.valueOf(color)); //$NON-NLS-1$
	}

	public void setWidth(String width)
	{
		overrides.put("width", width); //$NON-NLS-1$
	}

	public void setHeight(String height)
	{
		overrides.put("height", height); //$NON-NLS-1$
	}

	public void setWidthPercent(String width)
	{
		overrides.put("width-percent", width); //$NON-NLS-1$
	}

	public void setHeightPercent(String height)
	{
		overrides.put("height-percent", height); //$NON-NLS-1$
	}

	public void setPageTitle(String title)
	{
		overrides.put("page-title", title); //$NON-NLS-1$
	}

	/** Definitions linked from libraries outside the output. */
	public void addExterns(Set<String> definitions)
	{
		if (definitions != null)
			externs.addAll(definitions);
	}

	public Set<String> getExterns()
	{
		return externs;
	}

	/** Definitions always linked in. */
	public void addIncludes(Set<String> definitions)
	{
		if (definitions != null)
			includes.addAll(definitions);
	}

	public Set<String> getIncludes()
	{
		return includes;
	}
}
