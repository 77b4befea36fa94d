/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.concrete;

import flash.tools.debugger.Location;
import flash.tools.debugger.SourceFile;
import flash.tools.debugger.SwfInfo;
import flash.tools.debugger.Value;
import flash.tools.debugger.VariableAttribute;
import flash.tools.debugger.VariableType;
import flash.tools.debugger.Watch;
import flash.tools.debugger.events.BreakEvent;
import flash.tools.debugger.events.DebugEvent;
import flash.tools.debugger.events.FaultEvent;
import flash.tools.debugger.events.SwfLoadedEvent;
import flash.tools.debugger.events.TraceEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The program the stand-in player runs, as it is given in a plain text script, and the state of
 * one run of it. The player does not run SWF code: it walks the script's stops in order.
 * <pre>
 * swf SIZE URL                      a loaded SWF (files below belong to it)
 * file ID PATH [PACKAGE]            a source file of that SWF
 * object ID CLASS                   an object value
 * member OBJID NAME TYPE VALUE [ATTR...]  a member of an object
 * global NAME TYPE VALUE            a global variable
 * stop FILEID LINE FUNCTION         the program reaches this line (a new stop)
 *   call FILEID LINE FUNCTION       a caller frame of that stop, innermost first
 *   this OBJID                      the 'this' of the stop's frame
 *   arg NAME TYPE VALUE             an argument of the stop's frame
 *   local NAME TYPE VALUE           a local variable of the stop's frame
 *   set OBJID NAME TYPE VALUE       a member changes when the line is reached
 *   trace TEXT                      the line writes a trace
 *   fault TEXT                      the line throws an error
 * end                               the program exits
 * </pre>
 * TYPE is number, boolean, string, object (VALUE is an object id), null or undefined; ATTR is
 * static, const, readonly, getter, setter, dynamic, private, protected or internal.
 */
public class Program
{
	/** Suspend reasons. */
	public static final int REASON_BREAKPOINT = 1;
	public static final int REASON_WATCH = 2;
	public static final int REASON_FAULT = 3;
	public static final int REASON_HALT = 4;
	public static final int REASON_STEP = 5;
	public static final int REASON_SCRIPT_LOADED = 7;

	/** A frame of a stop. */
	static class FrameInfo
	{
		int fileId;
		int line;
		String function;
		long thisId = -1;
		final List<DVariable> args = new ArrayList<DVariable>();
		final List<DVariable> locals = new ArrayList<DVariable>();
	}

	/** A line the program reaches, with its stack (top first) and what happens there. */
	static class Stop
	{
		final List<FrameInfo> frames = new ArrayList<FrameInfo>();
		final List<String[]> sets = new ArrayList<String[]>();
		final List<String> traces = new ArrayList<String>();
		String fault;
	}

	private final List<SwfInfo> m_swfs = new ArrayList<SwfInfo>();
	private final Map<Integer, SourceFile> m_files = new LinkedHashMap<Integer, SourceFile>();
	private final Map<Long, DValue> m_objects = new LinkedHashMap<Long, DValue>();
	private final Map<String, DVariable> m_globals = new LinkedHashMap<String, DVariable>();
	private final List<Stop> m_stops = new ArrayList<Stop>();
	private boolean m_hasEnd;

	// state of the run
	private int m_pc = -1;
	private boolean m_connected;
	private boolean m_suspended;
	private int m_suspendReason;
	private int m_stopCount;
	private boolean m_ended;
	private final List<Location> m_breakpoints = new ArrayList<Location>();
	private final List<Watch> m_watches = new ArrayList<Watch>();
	private final LinkedList<DebugEvent> m_events = new LinkedList<DebugEvent>();
	private final StringBuilder m_output = new StringBuilder();

	/** Reads a program script. */
	public static Program parse(Reader script) throws IOException
	{
		Program p = new Program();
		BufferedReader in = new BufferedReader(script);
		List<SourceFile> swfFiles = null;
		String swfUrl = null;
		int swfSize = 0;
		Stop stop = null;
		String line;
		int lineNo = 0;
		while ((line = in.readLine()) != null)
		{
			lineNo++;
			String t = line.trim();
			if (t.length() == 0 || t.startsWith("#")) //$NON-NLS-1$
				continue;
			String[] w = t.split("\\s+", 2); //$NON-NLS-1$
			String kw = w[0];
			String rest = w.length > 1 ? w[1] : ""; //$NON-NLS-1$
			try
			{
				if (kw.equals("swf")) //$NON-NLS-1$
				{
					if (swfUrl != null)
						p.m_swfs.add(new SwfInfo(swfUrl, swfSize, swfFiles.toArray(new SourceFile[swfFiles.size()])));
					String[] a = rest.split("\\s+", 2); //$NON-NLS-1$
					swfSize = Integer.parseInt(a[0]);
					swfUrl = a[1];
					swfFiles = new ArrayList<SourceFile>();
				}
				else if (kw.equals("file")) //$NON-NLS-1$
				{
					String[] a = rest.split("\\s+"); //$NON-NLS-1$
					SourceFile f = new SourceFile(Integer.parseInt(a[0]), a[1], a.length > 2 ? a[2] : "", 0); //$NON-NLS-1$
					p.m_files.put(Integer.valueOf(f.getId()), f);
					if (swfFiles == null)
					{
						throw new IOException("a file must follow a swf"); //$NON-NLS-1$
					}
					swfFiles.add(f);
				}
				else if (kw.equals("object")) //$NON-NLS-1$
				{
					String[] a = rest.split("\\s+"); //$NON-NLS-1$
					long id = Long.parseLong(a[0]);
					// the type name of an object carries its id: "Class@id"
					p.m_objects.put(Long.valueOf(id), new DValue(VariableType.OBJECT, a[1] + "@" + Long.toHexString(id), a[1], id, null)); //$NON-NLS-1$
				}
				else if (kw.equals("member")) //$NON-NLS-1$
				{
					String[] a = rest.split("\\s+", 2); //$NON-NLS-1$
					DValue owner = p.object(Long.parseLong(a[0]));
					owner.setMember(p.variable(a[1], 0, owner.getClassName()));
				}
				else if (kw.equals("global")) //$NON-NLS-1$
				{
					DVariable v = p.variable(rest, 0, null);
					p.m_globals.put(v.getName(), v);
				}
				else if (kw.equals("stop")) //$NON-NLS-1$
				{
					stop = new Stop();
					stop.frames.add(frame(rest));
					p.m_stops.add(stop);
				}
				else if (kw.equals("end")) //$NON-NLS-1$
				{
					p.m_hasEnd = true;
					stop = null;
				}
				else
				{
					if (stop == null)
						throw new IOException("'" + kw + "' must follow a stop"); //$NON-NLS-1$ //$NON-NLS-2$
					FrameInfo top = stop.frames.get(0);
					if (kw.equals("call")) //$NON-NLS-1$
						stop.frames.add(frame(rest));
					else if (kw.equals("this")) //$NON-NLS-1$
						top.thisId = Long.parseLong(rest.trim());
					else if (kw.equals("arg")) //$NON-NLS-1$
						top.args.add(p.variable(rest, VariableAttribute.IS_ARGUMENT, null));
					else if (kw.equals("local")) //$NON-NLS-1$
						top.locals.add(p.variable(rest, VariableAttribute.IS_LOCAL, null));
					else if (kw.equals("set")) //$NON-NLS-1$
						stop.sets.add(rest.split("\\s+", 2)); //$NON-NLS-1$
					else if (kw.equals("trace")) //$NON-NLS-1$
						stop.traces.add(rest);
					else if (kw.equals("fault")) //$NON-NLS-1$
						stop.fault = rest;
					else
						throw new IOException("unknown keyword '" + kw + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			catch (RuntimeException e)
			{
				throw new IOException("program script line " + lineNo + ": " + e, e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (IOException e)
			{
				throw new IOException("program script line " + lineNo + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (swfUrl != null)
			p.m_swfs.add(new SwfInfo(swfUrl, swfSize, swfFiles.toArray(new SourceFile[swfFiles.size()])));
		return p;
	}

	public static Program parse(String script) throws IOException
	{
		return parse(new StringReader(script));
	}

	public static Program load(File script) throws IOException
	{
		Reader r = new InputStreamReader(new FileInputStream(script), StandardCharsets.UTF_8);
		try
		{
			return parse(r);
		}
		finally
		{
			r.close();
		}
	}

	/** A program with one SWF and no code the debugger can see; it runs until it is ended. */
	public static Program idle(String swfUrl)
	{
		Program p = new Program();
		p.m_swfs.add(new SwfInfo(swfUrl, 0, new SourceFile[0]));
		return p;
	}

	private static FrameInfo frame(String spec)
	{
		String[] a = spec.split("\\s+", 3); //$NON-NLS-1$
		FrameInfo f = new FrameInfo();
		f.fileId = Integer.parseInt(a[0]);
		f.line = Integer.parseInt(a[1]);
		f.function = a.length > 2 ? a[2] : ""; //$NON-NLS-1$
		return f;
	}

	private DValue object(long id) throws IOException
	{
		DValue v = m_objects.get(Long.valueOf(id));
		if (v == null)
			throw new IOException("unknown object " + id); //$NON-NLS-1$
		return v;
	}

	/** NAME TYPE VALUE [ATTR...] (a string VALUE takes the rest of the line). */
	private DVariable variable(String spec, int baseAttributes, String definingClass) throws IOException
	{
		String[] a = spec.trim().split("\\s+", 3); //$NON-NLS-1$
		if (a.length < 2)
			throw new IOException("a variable needs a name and a type"); //$NON-NLS-1$
		String valueText = a.length > 2 ? a[2] : ""; //$NON-NLS-1$
		int attributes = baseAttributes;
		if (!a[1].equals("string")) //$NON-NLS-1$
		{
			String[] v = valueText.split("\\s+"); //$NON-NLS-1$
			valueText = v[0];
			for (int i = 1; i < v.length; i++)
				attributes |= attribute(v[i]);
		}
		return new DVariable(this, a[0], value(a[1], valueText), attributes, null, definingClass, 0);
	}

	private static int attribute(String name) throws IOException
	{
		if (name.equals("static")) return VariableAttribute.IS_STATIC; //$NON-NLS-1$
		if (name.equals("const")) return VariableAttribute.IS_CONST; //$NON-NLS-1$
		if (name.equals("readonly")) return VariableAttribute.READ_ONLY; //$NON-NLS-1$
		if (name.equals("getter")) return VariableAttribute.HAS_GETTER; //$NON-NLS-1$
		if (name.equals("setter")) return VariableAttribute.HAS_SETTER; //$NON-NLS-1$
		if (name.equals("dynamic")) return VariableAttribute.IS_DYNAMIC; //$NON-NLS-1$
		if (name.equals("private")) return VariableAttribute.PRIVATE_SCOPE; //$NON-NLS-1$
		if (name.equals("protected")) return VariableAttribute.PROTECTED_SCOPE; //$NON-NLS-1$
		if (name.equals("internal")) return VariableAttribute.INTERNAL_SCOPE; //$NON-NLS-1$
		throw new IOException("unknown attribute '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private DValue value(String type, String text) throws IOException
	{
		if (type.equals("number")) //$NON-NLS-1$
			return new DValue(VariableType.NUMBER, Double.valueOf(text));
		if (type.equals("boolean")) //$NON-NLS-1$
			return new DValue(VariableType.BOOLEAN, Boolean.valueOf(text));
		if (type.equals("string")) //$NON-NLS-1$
		{
			String s = text;
			if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
				s = s.substring(1, s.length() - 1);
			return new DValue(VariableType.STRING, s);
		}
		if (type.equals("object")) //$NON-NLS-1$
			return object(Long.parseLong(text));
		if (type.equals("null")) //$NON-NLS-1$
			return new DValue(VariableType.NULL, null);
		if (type.equals("undefined")) //$NON-NLS-1$
			return new DValue(VariableType.UNDEFINED, Value.UNDEFINED);
		throw new IOException("unknown type '" + type + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ---- the run ----

	/** The player connects: the SWFs load and the program stops before its first line. */
	synchronized void connect()
	{
		m_connected = true;
		for (SwfInfo swf : m_swfs)
			m_events.add(new SwfLoadedEvent(swf.getPath(), swf.getSwfSize()));
		m_suspended = true;
		m_suspendReason = REASON_SCRIPT_LOADED;
		m_stopCount++;
	}

	synchronized void disconnect()
	{
		m_connected = false;
		m_suspended = false;
	}

	/** Connected until the player is let go, or it ended and its last events have been read. */
	public synchronized boolean isConnected()
	{
		return m_connected && !(m_ended && m_events.isEmpty());
	}

	public synchronized boolean isSuspended()
	{
		return isConnected() && m_suspended;
	}

	public synchronized boolean hasEnded()
	{
		return m_ended;
	}

	synchronized int getSuspendReason()
	{
		return m_suspended ? m_suspendReason : 0;
	}

	/** How many times the program has stopped so far. */
	public synchronized int getStopCount()
	{
		return m_stopCount;
	}

	/** Everything the program traced so far. */
	public synchronized String getOutput()
	{
		return m_output.toString();
	}

	synchronized int getEventCount()
	{
		return m_events.size();
	}

	synchronized DebugEvent nextEvent()
	{
		return m_events.isEmpty() ? null : m_events.removeFirst();
	}

	List<SwfInfo> getSwfs()
	{
		return m_swfs;
	}

	SourceFile getFile(int id)
	{
		return m_files.get(Integer.valueOf(id));
	}

	synchronized DValue getObject(long id)
	{
		return m_objects.get(Long.valueOf(id));
	}

	synchronized DVariable getGlobal(String name)
	{
		return m_globals.get(name);
	}

	/** The stack of the stop the program is at (top first), empty when it is at no stop. */
	synchronized List<FrameInfo> currentFrames()
	{
		if (!m_suspended || m_pc < 0 || m_pc >= m_stops.size())
			return new ArrayList<FrameInfo>();
		return m_stops.get(m_pc).frames;
	}

	synchronized Location addBreakpoint(int fileId, int line)
	{
		SourceFile file = getFile(fileId);
		if (file == null || line < 1)
			return null;
		for (Location l : m_breakpoints)
			if (l.getFile().getId() == fileId && l.getLine() == line)
				return l;
		Location l = new Location(file, line, 1);
		m_breakpoints.add(l);
		return l;
	}

	synchronized Location removeBreakpoint(Location location)
	{
		for (Location l : m_breakpoints)
		{
			if (l.getFile().getId() == location.getFile().getId() && l.getLine() == location.getLine())
			{
				m_breakpoints.remove(l);
				return l;
			}
		}
		return null;
	}

	synchronized Location[] getBreakpoints()
	{
		return m_breakpoints.toArray(new Location[m_breakpoints.size()]);
	}

	synchronized Watch addWatch(Watch watch)
	{
		if (getObject(watch.getValueId()) == null)
			return null;
		m_watches.add(watch);
		return watch;
	}

	synchronized Watch removeWatch(Watch watch)
	{
		for (Watch w : m_watches)
		{
			if (w.getValueId() == watch.getValueId() && w.getMemberName().equals(watch.getMemberName()))
			{
				m_watches.remove(w);
				return w;
			}
		}
		return null;
	}

	synchronized void halt()
	{
		m_suspended = true;
		m_suspendReason = REASON_HALT;
		m_stopCount++;
		addBreakEvent();
	}

	/** Runs on until a breakpoint, a watched change, a fault or the end. */
	synchronized void run()
	{
		advance(Integer.MAX_VALUE, false);
	}

	/** Runs to the next stop whose stack depth is at most maxDepth (breakpoints on the way stop it). */
	synchronized void step(int depthChange)
	{
		int depth = currentDepth();
		int maxDepth = depthChange > 0 ? Integer.MAX_VALUE : depth + depthChange;
		advance(maxDepth, true);
	}

	private int currentDepth()
	{
		if (m_pc < 0 || m_pc >= m_stops.size())
			return 0;
		return m_stops.get(m_pc).frames.size();
	}

	private void advance(int maxDepth, boolean stepping)
	{
		m_suspended = false;
		while (++m_pc < m_stops.size())
		{
			Stop stop = m_stops.get(m_pc);
			boolean watchHit = false;
			for (String[] set : stop.sets)
				watchHit |= applySet(set);
			for (String trace : stop.traces)
			{
				m_output.append(trace).append('\n');
				m_events.add(new TraceEvent(trace));
			}
			FrameInfo top = stop.frames.get(0);
			if (stop.fault != null)
			{
				suspend(REASON_FAULT);
				m_events.add(new FaultEvent(stop.fault, stackTrace(stop), 1));
				return;
			}
			if (isBreakpoint(top.fileId, top.line))
			{
				suspend(REASON_BREAKPOINT);
				addBreakEvent();
				return;
			}
			if (watchHit)
			{
				suspend(REASON_WATCH);
				addBreakEvent();
				return;
			}
			if (stepping && stop.frames.size() <= maxDepth)
			{
				suspend(REASON_STEP);
				addBreakEvent();
				return;
			}
		}
		m_pc = m_stops.size();
		if (m_hasEnd)
			m_ended = true;
	}

	private void suspend(int reason)
	{
		m_suspended = true;
		m_suspendReason = reason;
		m_stopCount++;
	}

	private void addBreakEvent()
	{
		if (m_pc >= 0 && m_pc < m_stops.size())
		{
			FrameInfo top = m_stops.get(m_pc).frames.get(0);
			m_events.add(new BreakEvent(top.fileId, top.line, 1));
		}
		else
		{
			m_events.add(new BreakEvent(-1, 0, 1));
		}
	}

	private boolean isBreakpoint(int fileId, int line)
	{
		for (Location l : m_breakpoints)
			if (l.getFile().getId() == fileId && l.getLine() == line)
				return true;
		return false;
	}

	/** set OBJID NAME TYPE VALUE: returns whether a watch is on that member. */
	private boolean applySet(String[] set)
	{
		long id = Long.parseLong(set[0]);
		DValue owner = m_objects.get(Long.valueOf(id));
		String[] a = set[1].split("\\s+", 3); //$NON-NLS-1$
		DVariable old = (DVariable) owner.getMemberNamed(null, a[0]);
		DValue value;
		try
		{
			value = value(a[1], a.length > 2 ? a[2] : ""); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
		if (old != null)
		{
			old.assign(value);
		}
		else
		{
			DVariable v = new DVariable(this, a[0], value, VariableAttribute.IS_DYNAMIC, null, owner.getClassName(), 0);
			v.assign(value);
			owner.setMember(v);
		}
		for (Watch w : m_watches)
			if (w.getValueId() == id && w.getMemberName().equals(a[0]))
				return true;
		return false;
	}

	private String stackTrace(Stop stop)
	{
		StringBuilder sb = new StringBuilder();
		for (FrameInfo f : stop.frames)
		{
			SourceFile file = getFile(f.fileId);
			sb.append("\tat ").append(f.function).append('[') //$NON-NLS-1$
				.append(file != null ? file.getFullPath() : "?").append(':').append(f.line).append("]\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}
}
