/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The services configuration file a compile depends on. */
public class ServicesDependencies
{
	private final String configPath;

	public ServicesDependencies(String configPath)
	{
		this.configPath = configPath;
	}

	/** The configuration files read, each with its last modification time. */
	public Map<String, Long> getConfigPaths()
	{
		Map<String, Long> paths = new LinkedHashMap<String, Long>();
		paths.put(configPath, Long.valueOf(new File(configPath).lastModified()));
		return paths;
	}
}
