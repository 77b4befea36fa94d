/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import java.io.File;

import flex2.compiler.config.ConfigurationValue;
import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;

/** Resolves the paths of configuration values against a root folder. */
public class ConfigurationPathResolver implements SinglePathResolver
{
	private String root;

	public void setRoot(String root)
	{
		this.root = root;
	}

	public String getRoot()
	{
		return root;
	}

	public VirtualFile resolve(String relative)
	{
		File f = new File(relative);
		if (!f.isAbsolute() && root != null)
			f = new File(root, relative);
		return f.exists() ? new LocalFile(f) : null;
	}

	/**
	 * Resolves a path of a configuration value: as given when absolute, else against the folder
	 * of the value, else through the resolver.
	 * @return the file, or null when there is none
	 */
	public static VirtualFile getVirtualFile(String path, SinglePathResolver resolver, ConfigurationValue value)
	{
		File f = new File(path);
		if (f.isAbsolute())
			return f.exists() ? new LocalFile(f) : null;
		if (value != null && value.getContext() != null)
		{
			File inContext = new File(value.getContext(), path);
			if (inContext.exists())
				return new LocalFile(inContext);
		}
		return resolver != null ? resolver.resolve(path) : null;
	}
}
