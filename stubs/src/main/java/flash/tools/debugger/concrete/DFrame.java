/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.concrete;

import flash.tools.debugger.Frame;
import flash.tools.debugger.Location;
import flash.tools.debugger.Session;
import flash.tools.debugger.Variable;
import flash.tools.debugger.VariableAttribute;

/** A frame of the stop the program is suspended at. */
public class DFrame implements Frame
{
	private final Program m_program;
	private final Program.FrameInfo m_info;

	DFrame(Program program, Program.FrameInfo info)
	{
		m_program = program;
		m_info = info;
	}

	public Location getLocation()
	{
		return new Location(m_program.getFile(m_info.fileId), m_info.line, 1);
	}

	public String getCallSignature()
	{
		return m_info.function;
	}

	public Variable getThis(Session session)
	{
		if (m_info.thisId < 0)
			return null;
		DValue self = m_program.getObject(m_info.thisId);
		return new DVariable(m_program, "this", self, VariableAttribute.READ_ONLY, null, self.getClassName(), 0); //$NON-NLS-1$
	}

	public Variable[] getArguments(Session session)
	{
		return m_info.args.toArray(new Variable[m_info.args.size()]);
	}

	public Variable[] getLocals(Session session)
	{
		return m_info.locals.toArray(new Variable[m_info.locals.size()]);
	}

	/** The scope chain, its entries named by position: 'this' when there is one. */
	public Variable[] getScopeChain(Session session)
	{
		if (m_info.thisId < 0)
			return new Variable[0];
		DValue self = m_program.getObject(m_info.thisId);
		return new Variable[] { new DVariable(m_program, "0", self, VariableAttribute.READ_ONLY, null, self.getClassName(), 0) }; //$NON-NLS-1$
	}

	/**
	 * Always 1 in this stub; real frames report the id of the worker they come from.
	 */
	public int getIsolateId()
	{
		return 1;
	}
}
