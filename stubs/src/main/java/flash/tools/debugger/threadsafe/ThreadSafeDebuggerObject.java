/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.threadsafe;

/** Base of the wrappers that run each call under one shared lock. */
public abstract class ThreadSafeDebuggerObject
{
	private final Object m_syncObj;

	protected ThreadSafeDebuggerObject(Object syncObj)
	{
		m_syncObj = syncObj;
	}

	public final Object getSyncObject()
	{
		return m_syncObj;
	}

	/** The lock of a wrapper, or null for an object that is not one. */
	public static Object getSyncObject(Object o)
	{
		return o instanceof ThreadSafeDebuggerObject ? ((ThreadSafeDebuggerObject) o).m_syncObj : null;
	}
}
