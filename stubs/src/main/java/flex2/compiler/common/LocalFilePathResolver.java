/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.common;

import java.io.File;

import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;

/** Resolves paths of the local file system. */
public class LocalFilePathResolver implements SinglePathResolver
{
	private static final LocalFilePathResolver singleton = new LocalFilePathResolver();

	public static LocalFilePathResolver getSingleton()
	{
		return singleton;
	}

	public VirtualFile resolve(String path)
	{
		File f = new File(path);
		return f.exists() ? new LocalFile(f.getAbsoluteFile()) : null;
	}
}
