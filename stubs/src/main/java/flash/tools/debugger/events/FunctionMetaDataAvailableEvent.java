/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.events;

/** Function names of the loaded SWFs are now known. */
public class FunctionMetaDataAvailableEvent extends DebugEvent
{
}
