/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A file of the local file system. */
public class LocalFile implements VirtualFile
{
	private final File file;

	public LocalFile(File file)
	{
		this.file = file;
	}

	public String getName()
	{
		return file.getPath();
	}

	public InputStream getInputStream() throws IOException
	{
		return new FileInputStream(file);
	}

	public VirtualFile resolve(String relative)
	{
		File f = new File(relative);
		if (!f.isAbsolute())
			f = new File(file.isDirectory() ? file : file.getParentFile(), relative);
		return f.exists() ? new LocalFile(f) : null;
	}
}
