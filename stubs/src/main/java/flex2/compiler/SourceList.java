/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import java.util.ArrayList;
import java.util.List;

import flex2.compiler.io.VirtualFile;

/** The application's own source files, with the main file last. */
public class SourceList
{
	private final List<VirtualFile> files;
	private final VirtualFile[] sourcePath;
	private final VirtualFile mainFile;
	private final String[] mimeTypes;

	@SuppressWarnings("unchecked")
	public SourceList(List<?> files, VirtualFile[] sourcePath, VirtualFile mainFile, String[] mimeTypes)
	{
		this.files = new ArrayList<VirtualFile>((List<VirtualFile>) files);
		this.sourcePath = sourcePath;
		this.mainFile = mainFile;
		this.mimeTypes = mimeTypes;
	}

	public List<VirtualFile> getFiles()
	{
		return files;
	}

	public VirtualFile[] getSourcePath()
	{
		return sourcePath;
	}

	public VirtualFile getMainFile()
	{
		return mainFile;
	}

	public String[] getMimeTypes()
	{
		return mimeTypes;
	}
}
