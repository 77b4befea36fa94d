/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.swc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import flex2.compiler.CompilerSwcContext;
import flex2.compiler.ResourceBundlePath;
import flex2.compiler.SourcePath;
import flex2.compiler.config.ConfigurationException;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.util.NameMappings;
import flex2.linker.LinkerException;
import flex2.tools.CompcConfiguration;

/** Library (SWC) steps of a library compile. */
public final class API
{
	private API()
	{
	}

	/**
	 * Adds the components of the namespaces the library includes to the classes to compile.
	 * @return the components (namespace URI, tag, class) the library will declare
	 */
	public static List<SwcComponent> setupNamespaceComponents(CompcConfiguration configuration, NameMappings mappings,
			SourcePath sourcePath, Map<String, Object> classes) throws ConfigurationException
	{
		List<SwcComponent> components = new ArrayList<SwcComponent>();
		if (mappings == null)
			return components;
		for (String uri : configuration.getValues("include-namespaces")) //$NON-NLS-1$
		{
			Map<String, String> tags = mappings.getNamespace(uri);
			if (tags == null)
				throw new ConfigurationException("Namespace " + uri + " has no manifest.", "include-namespaces", null, -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (Map.Entry<String, String> tag : tags.entrySet())
			{
				components.add(new SwcComponent(tag.getValue(), tag.getKey(), uri));
				addClass(tag.getValue(), sourcePath, classes);
			}
		}
		return components;
	}

	/** Adds the classes the library includes (include-classes) to the classes to compile. */
	public static void setupClasses(CompcConfiguration configuration, SourcePath sourcePath, Map<String, Object> classes)
			throws ConfigurationException
	{
		for (String className : configuration.getValues("include-classes")) //$NON-NLS-1$
			if (!addClass(className, sourcePath, classes))
				throw new ConfigurationException("Class " + className + " was not found on the source path.", "include-classes", null, -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static boolean addClass(String className, SourcePath sourcePath, Map<String, Object> classes)
	{
		VirtualFile f = sourcePath.findFile(className);
		if (f != null)
			classes.put(className, f);
		return f != null;
	}

	/** Adds the resource bundles the library includes; the stand-in reads no bundles. */
	public static void setupResourceBundles(ResourceBundlePath bundlePath, SourcePath sourcePath, CompilerSwcContext swcContext,
			CompcConfiguration configuration, Map<String, Object> classes)
	{
	}

	/** Links the compiled units into the library file; the stand-in has no linker. */
	public static void exportSwc(CompcConfiguration configuration, List<?> units, List<?> namespaceComponents, SwcCache cache)
			throws IOException, LinkerException
	{
		throw new LinkerException("The SDK linker is not available: " + configuration.getOutput() + " was not written."); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
