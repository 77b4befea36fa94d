/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import java.io.File;

/** The web browser a player plug-in runs in. */
public class Browser
{
	public static final int UNKNOWN = 1;
	public static final int INTERNET_EXPLORER = 2;
	public static final int MOZILLA = 3;
	public static final int SAFARI = 4;
	public static final int OPERA = 5;

	private final int m_type;
	private final File m_path;

	public Browser(int type, File path)
	{
		m_type = type;
		m_path = path;
	}

	public int getType()
	{
		return m_type;
	}

	public File getPath()
	{
		return m_path;
	}
}
