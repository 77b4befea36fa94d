/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.expression;

import flash.tools.debugger.events.FaultEvent;

/** Evaluating an expression made the player raise a fault. */
public class PlayerFaultException extends Exception
{
	private final FaultEvent m_fault;

	private static final long serialVersionUID = 1L;

	public PlayerFaultException()
	{
		super();
		m_fault = null;
	}

	public PlayerFaultException(FaultEvent fault)
	{
		super(fault.information);
		m_fault = fault;
	}

	public FaultEvent getFaultEvent()
	{
		return m_fault;
	}
}
