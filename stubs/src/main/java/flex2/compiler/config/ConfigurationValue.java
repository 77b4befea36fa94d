/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.config;

import java.util.ArrayList;
import java.util.List;

/** The values one place (command line, configuration file, builder) gave an option. */
public class ConfigurationValue
{
	private final String var;
	private final List<String> args;
	private final String source;
	private final int line;
	private final String context;

	public ConfigurationValue(String var, List<String> args, String source, int line, String context)
	{
		this.var = var;
		this.args = new ArrayList<String>(args);
		this.source = source;
		this.line = line;
		this.context = context;
	}

	public String getVar()
	{
		return var;
	}

	public List<String> getArgs()
	{
		return args;
	}

	public String getSource()
	{
		return source;
	}

	public int getLine()
	{
		return line;
	}

	/** The folder relative paths of the value are resolved against, or null. */
	public String getContext()
	{
		return context;
	}
}
