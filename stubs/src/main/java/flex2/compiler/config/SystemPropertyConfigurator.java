/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Reads options given as Java system properties (&lt;prefix&gt;.&lt;option&gt;=value,value). */
public class SystemPropertyConfigurator
{
	private SystemPropertyConfigurator()
	{
	}

	public static void load(ConfigurationBuffer buffer, String prefix) throws ConfigurationException
	{
		Properties props = System.getProperties();
		String start = prefix + "."; //$NON-NLS-1$
		for (String name : props.stringPropertyNames())
		{
			if (!name.startsWith(start))
				continue;
			List<String> values = new ArrayList<String>();
			for (String v : props.getProperty(name).split(",")) //$NON-NLS-1$
				if (v.trim().length() > 0)
					values.add(v.trim());
			buffer.setVar(name.substring(start.length()), values, "system properties", -1); //$NON-NLS-1$
		}
	}
}
