/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import java.io.File;

/** The player that a URI is opened with. */
public class Player
{
	public static final int NONE = 1;
	public static final int PLUGIN = 2;
	public static final int STANDALONE = 3;
	public static final int AIR = 4;

	private final int m_type;
	private final File m_path;
	private final Browser m_browser;

	public Player(int type, File path, Browser browser)
	{
		m_type = type;
		m_path = path;
		m_browser = browser;
	}

	public int getType()
	{
		return m_type;
	}

	public File getPath()
	{
		return m_path;
	}

	public Browser getBrowser()
	{
		return m_browser;
	}
}
