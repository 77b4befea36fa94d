/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.events;

/** The program raised an error; stackTrace() gives the script stack at that point. */
public class FaultEvent extends DebugEvent
{
	public int isolateId;
	private final String m_stackTrace;

	public FaultEvent(String info, String stackTrace, int isolateId)
	{
		super(info);
		m_stackTrace = stackTrace != null ? stackTrace : ""; //$NON-NLS-1$
		this.isolateId = isolateId;
	}

	public String name()
	{
		int colon = information != null ? information.indexOf(':') : -1;
		return colon > 0 ? information.substring(0, colon) : information;
	}

	public String stackTrace()
	{
		return m_stackTrace;
	}
}
