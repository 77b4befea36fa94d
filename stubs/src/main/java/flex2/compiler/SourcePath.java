/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;

/** The folders definitions are looked up in (package a.b, class C in a/b/C.as or C.mxml). */
public class SourcePath
{
	private final List<VirtualFile> paths = new ArrayList<VirtualFile>();
	private final String[] mimeTypes;
	private final boolean allowSourcePathOverlap;
	private final Map<String, VirtualFile> cache = new HashMap<String, VirtualFile>();

	public SourcePath(String[] mimeTypes, boolean allowSourcePathOverlap)
	{
		this.mimeTypes = mimeTypes;
		this.allowSourcePathOverlap = allowSourcePathOverlap;
	}

	public SourcePath(VirtualFile[] classPath, VirtualFile appPath, String[] mimeTypes, boolean allowSourcePathOverlap)
	{
		this(mimeTypes, allowSourcePathOverlap);
		if (appPath != null)
		{
			File dir = new File(appPath.getName()).getParentFile();
			if (dir != null)
				paths.add(new LocalFile(dir));
		}
		addPathElements(classPath);
	}

	public void addPathElements(VirtualFile[] elements)
	{
		if (elements != null)
			paths.addAll(Arrays.asList(elements));
	}

	public List<VirtualFile> getPaths()
	{
		return paths;
	}

	public boolean allowSourcePathOverlap()
	{
		return allowSourcePathOverlap;
	}

	/** The source file of a definition (a.b:C or a.b.C), or null. */
	public VirtualFile findFile(String definition)
	{
		if (cache.containsKey(definition))
			return cache.get(definition);
		String relative = definition.replace(':', '.').replace('.', File.separatorChar);
		VirtualFile found = null;
		for (VirtualFile path : paths)
		{
			for (String ext : new String[] { ".as", ".mxml", ".fxg" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				File f = new File(path.getName(), relative + ext);
				if (f.isFile())
				{
					found = new LocalFile(f);
					break;
				}
			}
			if (found != null)
				break;
		}
		cache.put(definition, found);
		return found;
	}

	/** Forgets the files found, so edited folders are read again. */
	public void clearCache()
	{
		cache.clear();
	}
}
