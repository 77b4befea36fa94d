/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.threadsafe;

import flash.tools.debugger.Frame;
import flash.tools.debugger.IsolateSession;
import flash.tools.debugger.Location;
import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSupportedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.SuspendedException;
import flash.tools.debugger.SwfInfo;
import flash.tools.debugger.Value;
import flash.tools.debugger.VersionException;
import flash.tools.debugger.Watch;
import flash.tools.debugger.events.DebugEvent;

/** A session whose calls run under the shared lock of its session manager. */
public class ThreadSafeSession extends ThreadSafeDebuggerObject implements Session
{
	private final Session m_session;

	private ThreadSafeSession(Object syncObj, Session session)
	{
		super(syncObj);
		m_session = session;
	}

	public static ThreadSafeSession wrap(Object syncObj, Session session)
	{
		return session != null ? new ThreadSafeSession(syncObj, session) : null;
	}

	/** The wrapped session. */
	public Session getRawSession()
	{
		return m_session;
	}

	public String getURI()
	{
		synchronized (getSyncObject())
		{
			return m_session.getURI();
		}
	}

	public boolean bind() throws VersionException
	{
		synchronized (getSyncObject())
		{
			return m_session.bind();
		}
	}

	public void unbind()
	{
		synchronized (getSyncObject())
		{
			m_session.unbind();
		}
	}

	public void terminate()
	{
		synchronized (getSyncObject())
		{
			m_session.terminate();
		}
	}

	public boolean isConnected()
	{
		synchronized (getSyncObject())
		{
			return m_session.isConnected();
		}
	}

	public Exception getDisconnectCause()
	{
		synchronized (getSyncObject())
		{
			return m_session.getDisconnectCause();
		}
	}

	public int getEventCount()
	{
		synchronized (getSyncObject())
		{
			return m_session.getEventCount();
		}
	}

	public DebugEvent nextEvent()
	{
		synchronized (getSyncObject())
		{
			return m_session.nextEvent();
		}
	}

	public IsolateSession getWorkerSession(int isolateId)
	{
		synchronized (getSyncObject())
		{
			IsolateSession worker = m_session.getWorkerSession(isolateId);
			return worker == m_session ? this : worker;
		}
	}

	public SwfInfo[] getSwfs() throws NoResponseException
	{
		synchronized (getSyncObject())
		{
			return m_session.getSwfs();
		}
	}

	public Value getValue(long valueId) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			return m_session.getValue(valueId);
		}
	}

	public Value getGlobal(String name) throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			return m_session.getGlobal(name);
		}
	}

	public Location setBreakpoint(int fileId, int lineNum) throws NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			return m_session.setBreakpoint(fileId, lineNum);
		}
	}

	public Location clearBreakpoint(Location location) throws NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			return m_session.clearBreakpoint(location);
		}
	}

	public Location[] getBreakpointList() throws NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			return m_session.getBreakpointList();
		}
	}

	public boolean supportsWatchpoints()
	{
		synchronized (getSyncObject())
		{
			return m_session.supportsWatchpoints();
		}
	}

	public Watch setWatch(Value value, String memberName, int kind) throws NoResponseException, NotConnectedException, NotSupportedException
	{
		synchronized (getSyncObject())
		{
			return m_session.setWatch(value, memberName, kind);
		}
	}

	public Watch setWatch(Watch watch) throws NoResponseException, NotConnectedException, NotSupportedException
	{
		synchronized (getSyncObject())
		{
			return m_session.setWatch(watch);
		}
	}

	public Watch clearWatch(Watch watch) throws NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			return m_session.clearWatch(watch);
		}
	}

	public Process getLaunchProcess()
	{
		synchronized (getSyncObject())
		{
			return m_session.getLaunchProcess();
		}
	}

	public boolean isSuspended() throws NotConnectedException
	{
		synchronized (getSyncObject())
		{
			return m_session.isSuspended();
		}
	}

	public int suspendReason() throws NotConnectedException
	{
		synchronized (getSyncObject())
		{
			return m_session.suspendReason();
		}
	}

	public void suspend() throws SuspendedException, NotConnectedException, NoResponseException
	{
		synchronized (getSyncObject())
		{
			m_session.suspend();
		}
	}

	public void resume() throws NotSuspendedException, NotConnectedException, NoResponseException
	{
		synchronized (getSyncObject())
		{
			m_session.resume();
		}
	}

	public void stepInto() throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			m_session.stepInto();
		}
	}

	public void stepOver() throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			m_session.stepOver();
		}
	}

	public void stepOut() throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			m_session.stepOut();
		}
	}

	public void stepContinue() throws NotSuspendedException, NoResponseException, NotConnectedException
	{
		synchronized (getSyncObject())
		{
			m_session.stepContinue();
		}
	}

	public Frame[] getFrames() throws NotConnectedException
	{
		synchronized (getSyncObject())
		{
			return m_session.getFrames();
		}
	}
}
