/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** The earlier name of the desktop runtime launch settings. */
public class ApolloLaunchInfo extends AIRLaunchInfo
{
}
