/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** A frame of the call stack of a suspended worker. */
public interface Frame
{
	Location getLocation();

	String getCallSignature();

	Variable getThis(Session session) throws NoResponseException, NotSuspendedException, NotConnectedException;

	Variable[] getArguments(Session session) throws NoResponseException, NotSuspendedException, NotConnectedException;

	Variable[] getLocals(Session session) throws NoResponseException, NotSuspendedException, NotConnectedException;

	Variable[] getScopeChain(Session session) throws NoResponseException, NotSuspendedException, NotConnectedException;

	int getIsolateId();
}
