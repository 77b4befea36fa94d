/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import java.util.ArrayList;
import java.util.List;

import flex2.compiler.io.VirtualFile;

/** The source files named to the compiler one by one. */
public class FileSpec
{
	private final List<VirtualFile> files;
	private final String[] mimeTypes;
	private final boolean lastIsRoot;

	@SuppressWarnings("unchecked")
	public FileSpec(List<?> files, String[] mimeTypes, boolean lastIsRoot)
	{
		this.files = new ArrayList<VirtualFile>((List<VirtualFile>) files);
		this.mimeTypes = mimeTypes;
		this.lastIsRoot = lastIsRoot;
	}

	public List<VirtualFile> getFiles()
	{
		return files;
	}

	public String[] getMimeTypes()
	{
		return mimeTypes;
	}

	public boolean isLastRoot()
	{
		return lastIsRoot;
	}
}
