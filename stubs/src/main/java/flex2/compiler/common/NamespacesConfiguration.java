/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import java.util.Map;

import flex2.compiler.io.VirtualFile;

/** The MXML namespaces of a configuration and their manifest files. */
public class NamespacesConfiguration
{
	private final Map<String, VirtualFile> manifestMappings;

	public NamespacesConfiguration(Map<String, VirtualFile> manifestMappings)
	{
		this.manifestMappings = manifestMappings;
	}

	/** Namespace URI to manifest file. */
	public Map<String, VirtualFile> getManifestMappings()
	{
		return manifestMappings;
	}
}
