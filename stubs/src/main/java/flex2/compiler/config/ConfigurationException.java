/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.config;

import flex2.compiler.ILocalizableMessage;

/** A compiler option that cannot be accepted. */
public class ConfigurationException extends Exception implements ILocalizableMessage
{
	private static final long serialVersionUID = 1L;

	private final String var;
	private final String source;
	private final int line;

	public ConfigurationException(String message)
	{
		this(message, null, null, -1);
	}

	public ConfigurationException(String message, String var, String source, int line)
	{
		super(message);
		this.var = var;
		this.source = source;
		this.line = line;
	}

	public String getVar()
	{
		return var;
	}

	public String getSource()
	{
		return source;
	}

	public int getLine()
	{
		return line;
	}

	public String getLevel()
	{
		return ERROR;
	}

	public String getPath()
	{
		return source;
	}

	public int getColumn()
	{
		return -1;
	}

	/** A configuration file that cannot be read. */
	public static class ConfigurationIOError extends ConfigurationException
	{
		private static final long serialVersionUID = 1L;

		public final String path;

		public ConfigurationIOError(String path, String var, String source, int line)
		{
			super("Unable to open " + path, var, source, line); //$NON-NLS-1$
			this.path = path;
		}
	}
}
