/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** A source file compiled into a loaded SWF. */
public class SourceFile
{
	private final int m_id;
	private final String m_name;
	private final String m_packageName;
	private final String m_fullPath;
	private final int m_lineCount;

	public SourceFile(int id, String fullPath, String packageName, int lineCount)
	{
		m_id = id;
		m_fullPath = fullPath;
		int slash = Math.max(fullPath.lastIndexOf((int) '/'), fullPath.lastIndexOf((int) '\\'));
		m_name = fullPath.substring(slash + 1);
		m_packageName = packageName != null ? packageName : ""; //$NON-NLS-1$
		m_lineCount = lineCount;
	}

	public int getId()
	{
		return m_id;
	}

	/** The file name without folders. */
	public String getName()
	{
		return m_name;
	}

	/** The package of the file, with dots. */
	public String getPackageName()
	{
		return m_packageName;
	}

	public String getFullPath()
	{
		return m_fullPath;
	}

	public String getRawName()
	{
		return m_fullPath;
	}

	public int getLineCount()
	{
		return m_lineCount;
	}

	@Override
	public String toString()
	{
		return m_fullPath;
	}
}
