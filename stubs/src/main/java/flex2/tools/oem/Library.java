/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Builds a library (SWC) from the classes, files and namespaces added to it. */
public class Library extends AbstractBuilder
{
	private final List<Object> components = new ArrayList<Object>();
	private final List<Object[]> archiveFiles = new ArrayList<Object[]>();
	private File directory;

	public void addComponent(File file)
	{
		components.add(file);
	}

	public void addComponent(String className)
	{
		components.add(className);
	}

	public void addComponent(URI namespace)
	{
		components.add(namespace);
	}

	public void addArchiveFile(String name, File file)
	{
		archiveFiles.add(new Object[] { name, file });
	}

	public File getDirectory()
	{
		return directory;
	}

	public void setDirectory(File directory)
	{
		this.directory = directory;
	}

	/** Forgets the modification times noted at the last build, so the next build checks every file again. */
	public void refreshLastModified()
	{
	}

	protected String getTargetName()
	{
		return getOutput() != null ? getOutput().getName() : "the library"; //$NON-NLS-1$
	}
}
