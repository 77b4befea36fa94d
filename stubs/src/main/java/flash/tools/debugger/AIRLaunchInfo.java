/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import java.io.File;

/** What the desktop runtime launcher (adl) is started with. */
public class AIRLaunchInfo
{
	public File airDebugLauncher;
	public File airRuntimeDir;
	public File airSecurityPolicy;
	public String airPublisherID;
	public String applicationArguments;
	public File applicationContentRootDir;
	public String profile;
	public String screenSize;
	public int dpi;
	public String versionPlatform;
	public String extDir;
}
