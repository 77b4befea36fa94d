/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.concrete;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import flash.tools.debugger.events.DebugEvent;
import flash.tools.debugger.events.FaultEvent;
import flash.tools.debugger.events.TraceEvent;

/**
 * The stand-in player as a process. Run freely, it plays the program to its end without a
 * debugger, writing traces to its output and faults to its error stream. Under a debugger it only
 * lives as long as the program is connected.
 */
public class PlayerProcess extends Process
{
	private final Program m_program;
	private final PipedInputStream m_out = new PipedInputStream(64 * 1024);
	private final PipedOutputStream m_outWriter;
	private final PipedInputStream m_err = new PipedInputStream(64 * 1024);
	private final PipedOutputStream m_errWriter;
	private final OutputStream m_in = OutputStream.nullOutputStream();
	private volatile boolean m_destroyed;
	private volatile boolean m_finished;
	private final Thread m_thread;

	public PlayerProcess(Program program, final boolean runFreely) throws IOException
	{
		m_program = program;
		m_outWriter = new PipedOutputStream(m_out);
		m_errWriter = new PipedOutputStream(m_err);
		m_thread = new Thread("stand-in player") //$NON-NLS-1$
		{
			@Override
			public void run()
			{
				try
				{
					if (runFreely)
						play();
					while (!m_destroyed && !m_program.hasEnded() && (runFreely || m_program.isConnected() || m_program.getStopCount() == 0))
						Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					// destroyed
				}
				finally
				{
					finish();
				}
			}
		};
		m_thread.setDaemon(true);
		m_thread.start();
	}

	private void play()
	{
		m_program.connect();
		while (!m_destroyed && m_program.isConnected())
		{
			if (m_program.isSuspended())
				m_program.run();
			DebugEvent e;
			while ((e = m_program.nextEvent()) != null)
			{
				if (e instanceof TraceEvent)
					write(m_outWriter, e.information);
				else if (e instanceof FaultEvent)
					write(m_errWriter, e.information);
			}
			if (!m_program.isSuspended())
				break;
		}
	}

	private void write(OutputStream out, String line)
	{
		try
		{
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			out.flush();
		}
		catch (IOException e)
		{
			// nobody reads the output
		}
	}

	private synchronized void finish()
	{
		m_finished = true;
		try
		{
			m_outWriter.close();
			m_errWriter.close();
		}
		catch (IOException e)
		{
			// already closed
		}
		notifyAll();
	}

	public Program getProgram()
	{
		return m_program;
	}

	@Override
	public OutputStream getOutputStream()
	{
		return m_in;
	}

	@Override
	public InputStream getInputStream()
	{
		return m_out;
	}

	@Override
	public InputStream getErrorStream()
	{
		return m_err;
	}

	@Override
	public synchronized int waitFor() throws InterruptedException
	{
		while (!m_finished)
			wait();
		return exitValue();
	}

	@Override
	public synchronized boolean waitFor(long timeout, TimeUnit unit) throws InterruptedException
	{
		long end = System.currentTimeMillis() + unit.toMillis(timeout);
		while (!m_finished)
		{
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return false;
			wait(left);
		}
		return true;
	}

	@Override
	public synchronized int exitValue()
	{
		if (!m_finished)
			throw new IllegalThreadStateException("the player is still running"); //$NON-NLS-1$
		return m_destroyed ? 1 : 0;
	}

	@Override
	public void destroy()
	{
		m_destroyed = true;
		m_program.disconnect();
		m_thread.interrupt();
	}

	@Override
	public boolean isAlive()
	{
		return !m_finished;
	}

}
