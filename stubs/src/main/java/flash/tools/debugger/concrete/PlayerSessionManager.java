/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.concrete;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.Browser;
import flash.tools.debugger.DebuggerCallbacks;
import flash.tools.debugger.DefaultDebuggerCallbacks;
import flash.tools.debugger.ILaunchNotification;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Player;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager2;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The session manager of the stand-in player. The player runs in this process: launching a URI
 * loads the program given for it (see {@link Program}) from the file named by the system property
 * {@value #PROGRAM_PROPERTY}, else from the file beside the launched file with the extension
 * {@value #PROGRAM_EXTENSION}; without one the player runs a program that shows no code. A player
 * started elsewhere can connect through {@link #playerConnects(String, Program)}, which
 * {@link #accept(IProgress)} and {@link #connect(int, IProgress)} wait for. A launch also starts the
 * program the player is hosted in, where one is found: adl for a desktop application, the browser
 * for a web page, the standalone player for a SWF, through the debugger callbacks.
 */
public class PlayerSessionManager implements SessionManager2
{
	public static final String PROGRAM_PROPERTY = "flash.tools.debugger.program"; //$NON-NLS-1$
	public static final String PROGRAM_EXTENSION = ".fdbscript"; //$NON-NLS-1$

	private static final LinkedList<PlayerSession> s_waitingPlayers = new LinkedList<PlayerSession>();

	private final Map<String, Object> m_preferences = new HashMap<String, Object>();
	private DebuggerCallbacks m_callbacks = new DefaultDebuggerCallbacks();
	private volatile boolean m_listening;
	private volatile boolean m_connecting;

	public PlayerSessionManager()
	{
		m_preferences.put("$accepttimeout", Integer.valueOf(120000)); //$NON-NLS-1$
		m_preferences.put("$connecttimeout", Integer.valueOf(120000)); //$NON-NLS-1$
	}

	/** A player started outside this process connects to the debugger. */
	public static void playerConnects(String uri, Program program)
	{
		synchronized (s_waitingPlayers)
		{
			s_waitingPlayers.add(new PlayerSession(uri, program, null));
			s_waitingPlayers.notifyAll();
		}
	}

	/** The program given for a URI. */
	public static Program programFor(String uri) throws IOException
	{
		String configured = System.getProperty(PROGRAM_PROPERTY);
		if (configured != null && configured.length() > 0)
			return Program.load(new File(configured));
		File launched = localFile(uri);
		if (launched != null)
		{
			String name = launched.getName();
			int dot = name.lastIndexOf('.');
			File script = new File(launched.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + PROGRAM_EXTENSION);
			if (script.isFile())
				return Program.load(script);
		}
		return Program.idle(uri);
	}

	private static File localFile(String uri)
	{
		try
		{
			String u = uri;
			int q = u.indexOf('?');
			if (q >= 0)
				u = u.substring(0, q);
			if (u.startsWith("file:")) //$NON-NLS-1$
				return new File(new URI(u.replace(" ", "%20"))); //$NON-NLS-1$ //$NON-NLS-2$
			if (u.indexOf("://") < 0) //$NON-NLS-1$
				return new File(u);
		}
		catch (Exception e)
		{
			// not a local file
		}
		return null;
	}

	public void setPreference(String pref, int value)
	{
		m_preferences.put(pref, Integer.valueOf(value));
	}

	public void setPreference(String pref, String value)
	{
		m_preferences.put(pref, value);
	}

	public int getPreference(String pref)
	{
		Object v = m_preferences.get(pref);
		if (v instanceof Integer)
			return ((Integer) v).intValue();
		throw new NullPointerException(pref);
	}

	public void startListening()
	{
		m_listening = true;
	}

	public void stopListening()
	{
		m_listening = false;
		synchronized (s_waitingPlayers)
		{
			s_waitingPlayers.notifyAll();
		}
	}

	public boolean isListening()
	{
		return m_listening;
	}

	public Session launch(String uri, AIRLaunchInfo airLaunchInfo, boolean forDebugging, IProgress waitReporter, ILaunchNotification launchNotification) throws IOException
	{
		Program program = programFor(uri);
		startHost(uri, airLaunchInfo, forDebugging);
		PlayerProcess process = new PlayerProcess(program, !forDebugging);
		if (launchNotification != null)
			launchNotification.notify(null);
		if (waitReporter != null)
			waitReporter.setProgress(1, 1);
		if (!forDebugging)
			return null;
		return new PlayerSession(uri, program, process);
	}

	public Process launchForRun(String uri, AIRLaunchInfo airLaunchInfo, IProgress waitReporter, ILaunchNotification launchNotification) throws IOException
	{
		Program program = programFor(uri);
		startHost(uri, airLaunchInfo, false);
		PlayerProcess process = new PlayerProcess(program, true);
		if (launchNotification != null)
			launchNotification.notify(null);
		return process;
	}

	/**
	 * Starts the program the player of the URI is hosted in with the callbacks, when it is an
	 * executable file: adl with the options of the launch info, the application descriptor and its
	 * content folder; the browser with its parameters for the URI; the standalone player with the URI.
	 */
	private void startHost(String uri, AIRLaunchInfo info, boolean forDebugging) throws IOException
	{
		Player player = playerForUri(uri, info);
		File exe = player.getType() == Player.PLUGIN ? player.getBrowser().getPath() : player.getPath();
		if (exe == null || !exe.isFile() || !exe.canExecute())
			return;
		List<String> cmd = new ArrayList<String>();
		cmd.add(exe.getPath());
		if (info != null)
		{
			if (info.airRuntimeDir != null && info.airRuntimeDir.isDirectory())
				option(cmd, "-runtime", info.airRuntimeDir.getPath()); //$NON-NLS-1$
			option(cmd, "-pubid", info.airPublisherID); //$NON-NLS-1$
			if (!forDebugging)
				cmd.add("-nodebug"); //$NON-NLS-1$
			option(cmd, "-profile", info.profile); //$NON-NLS-1$
			option(cmd, "-screensize", info.screenSize); //$NON-NLS-1$
			if (info.dpi > 0)
				option(cmd, "-XscreenDPI", String.valueOf(info.dpi)); //$NON-NLS-1$
			option(cmd, "-extdir", info.extDir); //$NON-NLS-1$
			File descriptor = localFile(uri);
			cmd.add(descriptor != null ? descriptor.getPath() : uri);
			if (info.applicationContentRootDir != null)
				cmd.add(info.applicationContentRootDir.getPath());
			if (info.applicationArguments != null && info.applicationArguments.trim().length() > 0)
			{
				cmd.add("--"); //$NON-NLS-1$
				for (String a : info.applicationArguments.trim().split("\\s+")) //$NON-NLS-1$
					cmd.add(a);
			}
		}
		else if (player.getType() == Player.PLUGIN && m_callbacks.getBrowserParameters(uri) != null)
		{
			for (String p : m_callbacks.getBrowserParameters(uri))
				cmd.add(p);
		}
		else
			cmd.add(uri);
		m_callbacks.launchDebugTarget(cmd.toArray(new String[cmd.size()]));
	}

	private static void option(List<String> cmd, String name, String value)
	{
		if (value != null && value.length() > 0)
		{
			cmd.add(name);
			cmd.add(value);
		}
	}

	public Player playerForUri(String uri, AIRLaunchInfo airLaunchInfo)
	{
		String u = uri.toLowerCase();
		if (airLaunchInfo != null || u.endsWith(".xml")) //$NON-NLS-1$
			return new Player(Player.AIR, airLaunchInfo != null ? airLaunchInfo.airDebugLauncher : null, null);
		if (u.startsWith("http:") || u.startsWith("https:") || u.endsWith(".html") || u.endsWith(".htm")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return new Player(Player.PLUGIN, null, new Browser(Browser.UNKNOWN, m_callbacks.getHttpExe()));
		return new Player(Player.STANDALONE, m_callbacks.getPlayerExe(), null);
	}

	public Player playerForUri(String uri)
	{
		return playerForUri(uri, null);
	}

	public Session accept(IProgress waitReporter) throws IOException
	{
		return waitForPlayer(getPreference("$accepttimeout"), waitReporter); //$NON-NLS-1$
	}

	/**
	 * The port is ignored. This stub waits for a player handed in through playerConnects, where
	 * the real manager connects to a player on that port.
	 */
	public Session connect(int port, IProgress waitReporter) throws IOException
	{
		m_connecting = true;
		try
		{
			return waitForPlayer(getPreference("$connecttimeout"), waitReporter); //$NON-NLS-1$
		}
		finally
		{
			m_connecting = false;
		}
	}

	private Session waitForPlayer(int timeout, IProgress waitReporter) throws IOException
	{
		long start = System.currentTimeMillis();
		synchronized (s_waitingPlayers)
		{
			while (s_waitingPlayers.isEmpty())
			{
				long waited = System.currentTimeMillis() - start;
				if (waited >= timeout || !(m_listening || m_connecting))
					throw new SocketTimeoutException("no player connected"); //$NON-NLS-1$
				if (waitReporter != null)
					waitReporter.setProgress((int) waited, timeout);
				try
				{
					s_waitingPlayers.wait(Math.min(250, timeout - waited));
				}
				catch (InterruptedException e)
				{
					throw new IOException(e);
				}
			}
			return s_waitingPlayers.removeFirst();
		}
	}

	public void stopConnecting()
	{
		m_connecting = false;
		synchronized (s_waitingPlayers)
		{
			s_waitingPlayers.notifyAll();
		}
	}

	public boolean isConnecting()
	{
		return m_connecting;
	}

	public void setDebuggerCallbacks(DebuggerCallbacks debuggerCallbacks)
	{
		m_callbacks = debuggerCallbacks;
	}

	public DebuggerCallbacks getDebuggerCallbacks()
	{
		return m_callbacks;
	}
}
