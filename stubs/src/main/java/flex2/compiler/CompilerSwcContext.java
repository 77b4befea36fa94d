/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import flex2.compiler.io.VirtualFile;
import flex2.compiler.swc.SwcCache;
import flex2.compiler.swc.SwcComponent;
import flex2.compiler.swc.SwcGroup;
import flex2.compiler.swc.SwcScript;
import flex2.compiler.util.NameMappings;

/** The libraries (SWCs) of one compile: their definitions, components and theme style sheets. */
public class CompilerSwcContext
{
	private final boolean fullCompile;
	private final boolean cacheSwcs;
	private final Set<String> externs = new LinkedHashSet<String>();
	private final Set<String> includes = new LinkedHashSet<String>();
	private final List<VirtualFile> themeStyleSheets = new ArrayList<VirtualFile>();
	private SwcGroup group;
	private int checksum;

	public CompilerSwcContext(boolean fullCompile, boolean cacheSwcs)
	{
		this.fullCompile = fullCompile;
		this.cacheSwcs = cacheSwcs;
	}

	/**
	 * Reads the libraries. The components they declare go to the name mappings, the definitions of
	 * external libraries to the externs, those of included libraries to the includes.
	 */
	public void load(VirtualFile[] libPath, VirtualFile[] externalLibPath, VirtualFile[] themeFiles,
			VirtualFile[] includeLibraries, NameMappings mappings, SwcCache cache)
	{
		List<VirtualFile> all = new ArrayList<VirtualFile>();
		addAll(all, libPath);
		addAll(all, externalLibPath);
		addAll(all, includeLibraries);
		if (themeFiles != null)
		{
			for (VirtualFile theme : themeFiles)
			{
				if (theme.getName().toLowerCase().endsWith(".css")) //$NON-NLS-1$
					themeStyleSheets.add(theme);
				else
					all.add(theme);
			}
		}
		group = cache.getSwcGroup(all.toArray(new VirtualFile[all.size()]));
		for (SwcComponent c : group.getComponents())
			if (mappings != null && c.getUri() != null)
				mappings.addClass(c.getUri(), c.getName(), c.getClassName());
		addDefinitions(cache, externalLibPath, externs);
		addDefinitions(cache, includeLibraries, includes);
		checksum = 0;
		for (VirtualFile f : all)
			checksum = 31 * checksum + f.getName().hashCode() + (int) new File(f.getName()).lastModified();
	}

	private static void addAll(List<VirtualFile> to, VirtualFile[] files)
	{
		if (files != null)
			for (VirtualFile f : files)
				to.add(f);
	}

	private static void addDefinitions(SwcCache cache, VirtualFile[] libraries, Set<String> to)
	{
		if (libraries == null || libraries.length == 0)
			return;
		for (SwcScript script : cache.getSwcGroup(libraries).getScriptMap().values())
			to.addAll(script.getDefinitions());
	}

	public int checksum()
	{
		return checksum;
	}

	public Set<String> getExterns()
	{
		return externs;
	}

	public Set<String> getIncludes()
	{
		return includes;
	}

	public List<VirtualFile> getThemeStyleSheets()
	{
		return themeStyleSheets;
	}

	public SwcGroup getSwcGroup()
	{
		return group;
	}

	public boolean isFullCompile()
	{
		return fullCompile;
	}

	public boolean isCacheSwcs()
	{
		return cacheSwcs;
	}
}
