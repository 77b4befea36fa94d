/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.io;

import java.io.File;

/** File helpers of the compiler. */
public final class FileUtil
{
	private FileUtil()
	{
	}

	/** @return the file of the path, or null when there is no such file */
	public static File openFile(String path)
	{
		File f = new File(path);
		return f.exists() ? f : null;
	}
}
