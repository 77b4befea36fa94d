/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** A worker of the debugged program; id 1 is the main worker. */
public class Isolate
{
	private final int m_id;

	public Isolate(int id)
	{
		m_id = id;
	}

	public int getId()
	{
		return m_id;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Isolate && ((Isolate) obj).m_id == m_id;
	}

	@Override
	public int hashCode()
	{
		return m_id;
	}
}
