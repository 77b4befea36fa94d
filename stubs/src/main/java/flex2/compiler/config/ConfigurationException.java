/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.config;

/** A compiler option that cannot be accepted. */
public class ConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String var;
	private final String source;
	private final int line;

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
}
