/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.swc;

/** A component a library declares (catalog.xml &lt;component&gt;). */
public class SwcComponent
{
	private final String className;
	private final String name;
	private final String uri;

	public SwcComponent(String className, String name, String uri)
	{
		this.className = className;
		this.name = name;
		this.uri = uri;
	}

	public String getClassName()
	{
		return className;
	}

	public String getName()
	{
		return name;
	}

	public String getUri()
	{
		return uri;
	}
}
