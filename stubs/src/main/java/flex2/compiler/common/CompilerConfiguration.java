/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;

/** The compiler.* options of a configuration. */
public class CompilerConfiguration
{
	/** Language dialects. */
	public static final int DIALECT_ES = 9;
	public static final int DIALECT_AS3 = 10;

	private final Configuration configuration;
	private final List<VirtualFile> themeCssFiles = new ArrayList<VirtualFile>();
	private boolean suppressWarningsInIncremental;
	private boolean metadataExport;

	CompilerConfiguration(Configuration configuration)
	{
		this.configuration = configuration;
	}

	public VirtualFile[] getSourcePath()
	{
		return configuration.getFiles("compiler.source-path"); //$NON-NLS-1$
	}

	/** The libraries of the library path; a folder stands for the SWCs in it. */
	public VirtualFile[] getLibraryPath()
	{
		return expandLibraries(configuration.getFiles("compiler.library-path")); //$NON-NLS-1$
	}

	public VirtualFile[] getExternalLibraryPath()
	{
		return expandLibraries(configuration.getFiles("compiler.external-library-path")); //$NON-NLS-1$
	}

	public VirtualFile[] getIncludeLibraries()
	{
		return expandLibraries(configuration.getFiles("compiler.include-libraries")); //$NON-NLS-1$
	}

	public VirtualFile[] getThemeFiles()
	{
		return configuration.getFiles("compiler.theme"); //$NON-NLS-1$
	}

	private static VirtualFile[] expandLibraries(VirtualFile[] files)
	{
		List<VirtualFile> result = new ArrayList<VirtualFile>();
		for (VirtualFile vf : files)
		{
			File f = new File(vf.getName());
			File[] children = f.isDirectory() ? f.listFiles() : null;
			if (children != null)
			{
				for (File child : children)
					if (child.getName().toLowerCase().endsWith(".swc")) //$NON-NLS-1$
						result.add(new LocalFile(child));
			}
			else
			{
				result.add(vf);
			}
		}
		return result.toArray(new VirtualFile[result.size()]);
	}

	public void addThemeCssFiles(List<VirtualFile> files)
	{
		if (files != null)
			themeCssFiles.addAll(files);
	}

	public List<VirtualFile> getThemeCssFiles()
	{
		return themeCssFiles;
	}

	public boolean allowSourcePathOverlap()
	{
		return configuration.getBoolean("compiler.allow-source-path-overlap"); //$NON-NLS-1$
	}

	public boolean strict()
	{
		return configuration.getBoolean("compiler.strict"); //$NON-NLS-1$
	}

	public int dialect()
	{
		return configuration.getBoolean("compiler.es") ? DIALECT_ES : DIALECT_AS3; //$NON-NLS-1$
	}

	public boolean suppressWarningsInIncremental()
	{
		return suppressWarningsInIncremental;
	}

	public void setSuppressWarningsInIncremental(boolean suppress)
	{
		suppressWarningsInIncremental = suppress;
	}

	public void setMetadataExport(boolean export)
	{
		metadataExport = export;
	}

	public boolean getMetadataExport()
	{
		return metadataExport;
	}

	/** The services configuration file, or null when none is set. */
	public ServicesDependencies getServicesDependencies()
	{
		VirtualFile[] services = configuration.getFiles("compiler.services"); //$NON-NLS-1$
		return services.length > 0 ? new ServicesDependencies(services[services.length - 1].getName()) : null;
	}

	public NamespacesConfiguration getNamespacesConfiguration()
	{
		Map<String, VirtualFile> mappings = new LinkedHashMap<String, VirtualFile>();
		List<String> args = configuration.getValues("compiler.namespaces.namespace"); //$NON-NLS-1$
		for (int i = 0; i + 1 < args.size(); i += 2)
		{
			File f = new File(args.get(i + 1));
			ConfigurationPathResolver resolver = configuration.getConfigPathResolver();
			if (!f.isAbsolute() && resolver != null && resolver.getRoot() != null)
				f = new File(resolver.getRoot(), args.get(i + 1));
			mappings.put(args.get(i), new LocalFile(f));
		}
		return new NamespacesConfiguration(mappings);
	}
}
