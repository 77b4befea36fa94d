/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import flash.swf.Movie;
import flex2.compiler.common.Configuration;
import flex2.compiler.common.LocalFilePathResolver;
import flex2.compiler.common.NamespacesConfiguration;
import flex2.compiler.common.PathResolver;
import flex2.compiler.config.ConfigurationException;
import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;
import flex2.compiler.util.ManifestParser;
import flex2.compiler.util.MimeMappings;
import flex2.compiler.util.NameMappings;
import flex2.compiler.util.ThreadLocalToolkit;

/**
 * Entry points of the compiler. The compiler itself is not part of this stand-in: a compile
 * reports "not available" to the logger and ends with a CompilerException. Reading the
 * configuration, files and libraries works.
 */
public final class API
{
	/** Marks the cache files this stand-in writes. */
	private static final int CACHE_MAGIC = 0x464c4558;

	private static boolean as3 = true;

	private API()
	{
	}

	public static void useAS3()
	{
		as3 = true;
	}

	public static boolean isAS3()
	{
		return as3;
	}

	/** Resolves the paths the compiler names against the local file system, unless a resolver is set. */
	public static void usePathResolver()
	{
		if (ThreadLocalToolkit.getPathResolver() == null)
		{
			PathResolver resolver = new PathResolver();
			resolver.addSinglePathResolver(LocalFilePathResolver.getSingleton());
			ThreadLocalToolkit.setPathResolver(resolver);
		}
	}

	/** Runs without a display when the configuration asks for it (headless-server). */
	public static void setupHeadless(Configuration configuration)
	{
		if (configuration.getValues("headless-server").contains("true")) //$NON-NLS-1$ //$NON-NLS-2$
			System.setProperty("java.awt.headless", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The MXML namespaces of the configuration, read from their manifests. */
	public static NameMappings getNameMappings(Configuration configuration)
	{
		NameMappings mappings = new NameMappings();
		NamespacesConfiguration namespaces = configuration.getCompilerConfiguration().getNamespacesConfiguration();
		for (Map.Entry<String, VirtualFile> e : namespaces.getManifestMappings().entrySet())
			ManifestParser.parse(e.getKey(), e.getValue(), mappings);
		return mappings;
	}

	public static VirtualFile getVirtualFile(String path) throws ConfigurationException
	{
		File f = new File(path);
		if (!f.exists())
			throw new ConfigurationException.ConfigurationIOError(path, null, null, -1);
		return new LocalFile(f.getAbsoluteFile());
	}

	/** The files named; a folder stands for the files in it of the given mime types. */
	public static List<VirtualFile> getVirtualFileList(Collection<?> paths, Set<?> mimeTypes) throws ConfigurationException
	{
		List<VirtualFile> files = new ArrayList<VirtualFile>();
		if (paths == null)
			return files;
		for (Object p : paths)
		{
			File f = new File(p instanceof VirtualFile ? ((VirtualFile) p).getName() : String.valueOf(p));
			if (!f.exists())
				throw new ConfigurationException.ConfigurationIOError(f.getPath(), null, null, -1);
			addFiles(f, mimeTypes, files);
		}
		return files;
	}

	private static void addFiles(File f, Set<?> mimeTypes, List<VirtualFile> files)
	{
		if (f.isDirectory())
		{
			File[] children = f.listFiles();
			if (children != null)
				for (File child : children)
					if (child.isDirectory() || mimeTypes.contains(MimeMappings.getMimeType(child.getName())))
						addFiles(child, mimeTypes, files);
		}
		else
		{
			files.add(new LocalFile(f.getAbsoluteFile()));
		}
	}

	/**
	 * Checks the units of an earlier compile against the files now on disk.
	 * @return the number of units found out of date (the stand-in keeps no units: 0)
	 */
	public static int validateCompilationUnits(FileSpec fileSpec, SourceList sourceList, SourcePath sourcePath,
			ResourceBundlePath bundlePath, ResourceContainer resources, CompilerSwcContext swcContext,
			Object perCompileData, boolean full, boolean strict)
	{
		return 0;
	}

	public static List<?> compile(FileSpec fileSpec, SourceList sourceList, SourcePath sourcePath, ResourceContainer resources,
			ResourceBundlePath bundlePath, CompilerSwcContext swcContext, SymbolTable symbolTable, Configuration configuration,
			Compiler[] compilers, PreLink preLink, Map<?, ?> licenseMap) throws LicenseException, CompilerException, ConfigurationException
	{
		VirtualFile main = sourceList != null ? sourceList.getMainFile() : null;
		return notAvailable(main != null ? main.getName() : null);
	}

	public static List<?> compileSwc(FileSpec fileSpec, Collection<?> classes, SourcePath sourcePath, ResourceContainer resources,
			ResourceBundlePath bundlePath, CompilerSwcContext swcContext, SymbolTable symbolTable, Configuration configuration,
			Compiler[] compilers, PreLink preLink, Map<?, ?> licenseMap) throws LicenseException, CompilerException, ConfigurationException
	{
		return notAvailable(null);
	}

	private static List<?> notAvailable(String target) throws CompilerException
	{
		String message = "The SDK compiler is not available: " + (target != null ? target : "the library") + " was not compiled."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ThreadLocalToolkit.logError(message);
		throw new CompilerException(message);
	}

	/** Writes a linked movie as a SWF file; the stand-in has no SWF encoder. */
	public static void encode(Movie movie, OutputStream out) throws IOException
	{
		throw new IOException("The SWF encoder of the SDK is not available."); //$NON-NLS-1$
	}

	/**
	 * Reads the units an earlier build kept in the cache file.
	 * @throws IOException when the file is no cache of the same configuration
	 */
	public static void loadCompilationUnits(FileSpec fileSpec, SourceList sourceList, SourcePath sourcePath,
			ResourceContainer resources, ResourceBundlePath bundlePath, int checksum, RandomAccessFile cache, String cacheName)
			throws IOException
	{
		// This stub checks only the 8-byte header that persistCompilationUnits writes, and reads
		// no units, whereas the SDK compiler reads the kept units back; a matching file therefore
		// loads nothing.
		if (cache.length() < 8 || cache.readInt() != CACHE_MAGIC || cache.readInt() != checksum)
			throw new IOException("The compilation cache " + cacheName + " does not match the configuration."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Keeps the units of this build in the cache file (the stand-in has none: only the checksum). */
	public static void persistCompilationUnits(FileSpec fileSpec, SourceList sourceList, SourcePath sourcePath,
			ResourceContainer resources, ResourceBundlePath bundlePath, int checksum, String description, RandomAccessFile cache)
			throws IOException
	{
		cache.setLength(0);
		cache.writeInt(CACHE_MAGIC);
		cache.writeInt(checksum);
	}
}
