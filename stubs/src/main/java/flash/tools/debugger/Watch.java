/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** A watchpoint: a member of an object value whose changes stop the player. */
public class Watch
{
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READWRITE = 3;

	private final long m_valueId;
	private final String m_memberName;
	private final int m_kind;
	private final int m_isolateId;

	public Watch(long valueId, String memberName, int kind, int isolateId)
	{
		m_valueId = valueId;
		m_memberName = memberName;
		m_kind = kind;
		m_isolateId = isolateId;
	}

	public long getValueId()
	{
		return m_valueId;
	}

	public String getMemberName()
	{
		return m_memberName;
	}

	public int getKind()
	{
		return m_kind;
	}

	public int getIsolateId()
	{
		return m_isolateId;
	}
}
