/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import java.util.LinkedHashMap;
import java.util.Map;

import flex2.compiler.io.VirtualFile;

/** Sources the compiler generated (by name), kept between builds. */
public class ResourceContainer
{
	private final Map<String, VirtualFile> resources = new LinkedHashMap<String, VirtualFile>();

	public void addResource(String name, VirtualFile file)
	{
		resources.put(name, file);
	}

	public Map<String, VirtualFile> getResources()
	{
		return resources;
	}

	/** Drops the generated sources whose files are gone. */
	public void refresh()
	{
		resources.values().removeIf(f -> !new java.io.File(f.getName()).exists());
	}
}
