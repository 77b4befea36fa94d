/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** A SWF loaded by the player and the source files compiled into it. */
public class SwfInfo
{
	private final String m_path;
	private final int m_swfSize;
	private final SourceFile[] m_sources;
	private boolean m_unloaded;

	public SwfInfo(String path, int swfSize, SourceFile[] sources)
	{
		m_path = path;
		m_swfSize = swfSize;
		m_sources = sources;
	}

	public String getPath()
	{
		return m_path;
	}

	public String getUrl()
	{
		return m_path;
	}

	public int getSwfSize()
	{
		return m_swfSize;
	}

	/** The source files; a SWF whose file list has not arrived yet throws InProgressException. */
	public SourceFile[] getSourceList(Session session) throws InProgressException
	{
		// This stub never throws, unlike the real library's version.
		return m_sources.clone();
	}

	public boolean isUnloaded()
	{
		return m_unloaded;
	}

	public void setUnloaded(boolean unloaded)
	{
		m_unloaded = unloaded;
	}
}
