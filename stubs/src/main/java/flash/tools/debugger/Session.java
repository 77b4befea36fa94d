/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import flash.tools.debugger.events.DebugEvent;

/**
 * A connection to a player running the program being debugged. Suspend reasons: 1 breakpoint,
 * 2 watchpoint, 3 fault, 4 halt, 5 step, 7 script loaded.
 */
public interface Session extends IsolateSession
{
	String getURI();

	boolean bind() throws VersionException;

	void unbind();

	void terminate();

	boolean isConnected();

	Exception getDisconnectCause();

	int getEventCount();

	DebugEvent nextEvent();

	IsolateSession getWorkerSession(int isolateId);

	SwfInfo[] getSwfs() throws NoResponseException;

	Value getValue(long valueId) throws NotSuspendedException, NoResponseException, NotConnectedException;

	Value getGlobal(String name) throws NotSuspendedException, NoResponseException, NotConnectedException;

	Location setBreakpoint(int fileId, int lineNum) throws NoResponseException, NotConnectedException;

	Location clearBreakpoint(Location location) throws NoResponseException, NotConnectedException;

	Location[] getBreakpointList() throws NoResponseException, NotConnectedException;

	boolean supportsWatchpoints();

	Watch setWatch(Value value, String memberName, int kind) throws NoResponseException, NotConnectedException, NotSupportedException;

	Watch setWatch(Watch watch) throws NoResponseException, NotConnectedException, NotSupportedException;

	Watch clearWatch(Watch watch) throws NoResponseException, NotConnectedException;

	/** The player process, or null when the player runs in this process. */
	Process getLaunchProcess();
}
