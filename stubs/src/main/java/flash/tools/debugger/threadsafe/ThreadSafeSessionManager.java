/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.threadsafe;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.DebuggerCallbacks;
import flash.tools.debugger.ILaunchNotification;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Player;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.SessionManager2;

import java.io.IOException;

/**
 * A session manager whose calls run under one lock, shared with the sessions it hands out. The
 * calls that wait for a player do not hold the lock.
 */
public class ThreadSafeSessionManager extends ThreadSafeDebuggerObject implements SessionManager2
{
	private final SessionManager2 m_manager;

	private ThreadSafeSessionManager(Object syncObj, SessionManager2 manager)
	{
		super(syncObj);
		m_manager = manager;
	}

	public static ThreadSafeSessionManager wrap(SessionManager2 manager)
	{
		return manager != null ? new ThreadSafeSessionManager(new Object(), manager) : null;
	}

	public void setPreference(String pref, int value)
	{
		synchronized (getSyncObject())
		{
			m_manager.setPreference(pref, value);
		}
	}

	public void setPreference(String pref, String value)
	{
		synchronized (getSyncObject())
		{
			m_manager.setPreference(pref, value);
		}
	}

	public int getPreference(String pref)
	{
		synchronized (getSyncObject())
		{
			return m_manager.getPreference(pref);
		}
	}

	public void startListening() throws IOException
	{
		synchronized (getSyncObject())
		{
			m_manager.startListening();
		}
	}

	public void stopListening() throws IOException
	{
		m_manager.stopListening();
	}

	public boolean isListening()
	{
		synchronized (getSyncObject())
		{
			return m_manager.isListening();
		}
	}

	public Session launch(String uri, AIRLaunchInfo airLaunchInfo, boolean forDebugging, IProgress waitReporter, ILaunchNotification launchNotification) throws IOException
	{
		return ThreadSafeSession.wrap(getSyncObject(), m_manager.launch(uri, airLaunchInfo, forDebugging, waitReporter, launchNotification));
	}

	public Player playerForUri(String uri, AIRLaunchInfo airLaunchInfo)
	{
		synchronized (getSyncObject())
		{
			return m_manager.playerForUri(uri, airLaunchInfo);
		}
	}

	public Player playerForUri(String uri)
	{
		synchronized (getSyncObject())
		{
			return m_manager.playerForUri(uri);
		}
	}

	public Session accept(IProgress waitReporter) throws IOException
	{
		return ThreadSafeSession.wrap(getSyncObject(), m_manager.accept(waitReporter));
	}

	public Session connect(int port, IProgress waitReporter) throws IOException
	{
		return ThreadSafeSession.wrap(getSyncObject(), m_manager.connect(port, waitReporter));
	}

	public void stopConnecting() throws IOException
	{
		m_manager.stopConnecting();
	}

	public boolean isConnecting()
	{
		synchronized (getSyncObject())
		{
			return m_manager.isConnecting();
		}
	}

	public void setDebuggerCallbacks(DebuggerCallbacks debuggerCallbacks)
	{
		synchronized (getSyncObject())
		{
			m_manager.setDebuggerCallbacks(debuggerCallbacks);
		}
	}

	public DebuggerCallbacks getDebuggerCallbacks()
	{
		synchronized (getSyncObject())
		{
			return m_manager.getDebuggerCallbacks();
		}
	}

	public Process launchForRun(String uri, AIRLaunchInfo airLaunchInfo, IProgress waitReporter, ILaunchNotification launchNotification) throws IOException
	{
		return m_manager.launchForRun(uri, airLaunchInfo, waitReporter, launchNotification);
	}
}
