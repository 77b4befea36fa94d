/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** The debugger commands of one worker. */
public interface IsolateSession
{
	boolean isSuspended() throws NotConnectedException;

	int suspendReason() throws NotConnectedException;

	void suspend() throws SuspendedException, NotConnectedException, NoResponseException;

	void resume() throws NotSuspendedException, NotConnectedException, NoResponseException;

	void stepInto() throws NotSuspendedException, NoResponseException, NotConnectedException;

	void stepOver() throws NotSuspendedException, NoResponseException, NotConnectedException;

	void stepOut() throws NotSuspendedException, NoResponseException, NotConnectedException;

	void stepContinue() throws NotSuspendedException, NoResponseException, NotConnectedException;

	Frame[] getFrames() throws NotConnectedException;
}
