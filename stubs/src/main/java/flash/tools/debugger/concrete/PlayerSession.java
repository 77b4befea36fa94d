/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.concrete;

import flash.tools.debugger.Frame;
import flash.tools.debugger.IsolateSession;
import flash.tools.debugger.Location;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSupportedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.SuspendedException;
import flash.tools.debugger.SwfInfo;
import flash.tools.debugger.Value;
import flash.tools.debugger.Watch;
import flash.tools.debugger.events.DebugEvent;

import java.util.List;

/** The session of the stand-in player: debugger commands go to the program it runs. */
public class PlayerSession implements Session
{
	private final String m_uri;
	private final Program m_program;
	private final Process m_process;
	private boolean m_bound;
	private Exception m_disconnectCause;

	public PlayerSession(String uri, Program program, Process process)
	{
		m_uri = uri;
		m_program = program;
		m_process = process;
	}

	public Program getProgram()
	{
		return m_program;
	}

	public String getURI()
	{
		return m_uri;
	}

	public boolean bind()
	{
		if (!m_bound)
		{
			m_bound = true;
			m_program.connect();
		}
		return true;
	}

	public void unbind()
	{
		m_bound = false;
		m_program.disconnect();
	}

	public void terminate()
	{
		m_program.disconnect();
		if (m_process != null)
			m_process.destroy();
	}

	public boolean isConnected()
	{
		return m_program.isConnected();
	}

	/**
	 * Always null in this stub, which never sets it; the real session reports the exception that
	 * ended the connection.
	 */
	public Exception getDisconnectCause()
	{
		return m_disconnectCause;
	}

	public int getEventCount()
	{
		return m_program.getEventCount();
	}

	public DebugEvent nextEvent()
	{
		return m_program.nextEvent();
	}

	public IsolateSession getWorkerSession(int isolateId)
	{
		// the stand-in player runs one worker only
		return isolateId == 1 ? this : null;
	}

	public SwfInfo[] getSwfs()
	{
		List<SwfInfo> swfs = m_program.getSwfs();
		return swfs.toArray(new SwfInfo[swfs.size()]);
	}

	private void checkConnected() throws NotConnectedException
	{
		if (!m_program.isConnected())
			throw new NotConnectedException();
	}

	private void checkSuspended() throws NotConnectedException, NotSuspendedException
	{
		checkConnected();
		if (!m_program.isSuspended())
			throw new NotSuspendedException();
	}

	public Value getValue(long valueId) throws NotSuspendedException, NotConnectedException
	{
		checkSuspended();
		return m_program.getObject(valueId);
	}

	public Value getGlobal(String name) throws NotSuspendedException, NotConnectedException
	{
		checkSuspended();
		DVariable v = m_program.getGlobal(name);
		return v != null ? v.getValue() : null;
	}

	public Location setBreakpoint(int fileId, int lineNum) throws NotConnectedException
	{
		checkConnected();
		return m_program.addBreakpoint(fileId, lineNum);
	}

	public Location clearBreakpoint(Location location) throws NotConnectedException
	{
		checkConnected();
		return m_program.removeBreakpoint(location);
	}

	public Location[] getBreakpointList() throws NotConnectedException
	{
		checkConnected();
		return m_program.getBreakpoints();
	}

	public boolean supportsWatchpoints()
	{
		return true;
	}

	public Watch setWatch(Value value, String memberName, int kind) throws NotConnectedException, NotSupportedException
	{
		return setWatch(new Watch(value.getId(), memberName, kind, value.getIsolateId()));
	}

	public Watch setWatch(Watch watch) throws NotConnectedException, NotSupportedException
	{
		checkConnected();
		if (watch.getValueId() < 0)
			throw new NotSupportedException("only members of objects can be watched"); //$NON-NLS-1$
		return m_program.addWatch(watch);
	}

	public Watch clearWatch(Watch watch) throws NotConnectedException
	{
		checkConnected();
		return m_program.removeWatch(watch);
	}

	public Process getLaunchProcess()
	{
		return m_process;
	}

	public boolean isSuspended() throws NotConnectedException
	{
		checkConnected();
		return m_program.isSuspended();
	}

	public int suspendReason() throws NotConnectedException
	{
		checkConnected();
		return m_program.getSuspendReason();
	}

	public void suspend() throws SuspendedException, NotConnectedException
	{
		checkConnected();
		if (m_program.isSuspended())
			throw new SuspendedException();
		m_program.halt();
	}

	public void resume() throws NotSuspendedException, NotConnectedException
	{
		checkSuspended();
		m_program.run();
	}

	public void stepContinue() throws NotSuspendedException, NotConnectedException
	{
		checkSuspended();
		m_program.run();
	}

	public void stepInto() throws NotSuspendedException, NotConnectedException
	{
		checkSuspended();
		m_program.step(1);
	}

	public void stepOver() throws NotSuspendedException, NotConnectedException
	{
		checkSuspended();
		m_program.step(0);
	}

	public void stepOut() throws NotSuspendedException, NotConnectedException
	{
		checkSuspended();
		m_program.step(-1);
	}

	public Frame[] getFrames() throws NotConnectedException
	{
		checkConnected();
		List<Program.FrameInfo> infos = m_program.currentFrames();
		Frame[] frames = new Frame[infos.size()];
		for (int i = 0; i < frames.length; i++)
			frames[i] = new DFrame(m_program, infos.get(i));
		return frames;
	}
}
