/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.events;

/** The list of known source files changed. */
public class FileListModifiedEvent extends DebugEvent
{
}
