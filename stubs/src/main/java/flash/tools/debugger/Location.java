/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** A line of a source file, in a worker. */
public class Location
{
	private final SourceFile m_file;
	private final int m_line;
	private final int m_isolateId;

	public Location(SourceFile file, int line, int isolateId)
	{
		m_file = file;
		m_line = line;
		m_isolateId = isolateId;
	}

	public SourceFile getFile()
	{
		return m_file;
	}

	public int getLine()
	{
		return m_line;
	}

	public int getIsolateId()
	{
		return m_isolateId;
	}

	@Override
	public String toString()
	{
		return (m_file != null ? m_file.getName() : "?") + ":" + m_line; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
