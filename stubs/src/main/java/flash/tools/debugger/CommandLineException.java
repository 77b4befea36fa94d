/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import java.io.IOException;

/** A launched command that ended with an error: its command line, output and exit value. */
public class CommandLineException extends IOException
{
	private static final long serialVersionUID = 1L;
	private final String[] m_commandLine;
	private final String m_commandOutput;
	private final int m_exitValue;

	public CommandLineException(String message, String[] commandLine, String commandOutput, int exitValue)
	{
		super(message);
		m_commandLine = commandLine;
		m_commandOutput = commandOutput;
		m_exitValue = exitValue;
	}

	public String[] getCommandLine()
	{
		return m_commandLine;
	}

	public String getCommandOutput()
	{
		return m_commandOutput;
	}

	public int getExitValue()
	{
		return m_exitValue;
	}
}
