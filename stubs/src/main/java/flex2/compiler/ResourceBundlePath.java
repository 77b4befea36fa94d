/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import java.util.HashMap;
import java.util.Map;

import flex2.compiler.common.CompilerConfiguration;
import flex2.compiler.io.VirtualFile;

/** Where the resource bundles (.properties) of the application's locales are looked up. */
public class ResourceBundlePath
{
	private final CompilerConfiguration configuration;
	private final VirtualFile appPath;
	private final Map<String, VirtualFile> cache = new HashMap<String, VirtualFile>();

	public ResourceBundlePath(CompilerConfiguration configuration, VirtualFile appPath)
	{
		this.configuration = configuration;
		this.appPath = appPath;
	}

	public CompilerConfiguration getConfiguration()
	{
		return configuration;
	}

	public VirtualFile getAppPath()
	{
		return appPath;
	}

	/** Forgets the bundles found, so edited files are read again. */
	public void clearCache()
	{
		cache.clear();
	}
}
