/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

import flash.tools.debugger.events.FaultEvent;

/** A named slot (member, argument, local) holding a value of the debugged program. */
public interface Variable
{
	String getName();

	String getQualifiedName();

	String getNamespace();

	int getScope();

	int getAttributes();

	boolean isAttributeSet(int attribute);

	Value getValue();

	boolean hasValueChanged(Session session);

	boolean needsToInvokeGetter();

	FaultEvent setValue(Session session, int type, String value) throws NotSuspendedException, NoResponseException, NotConnectedException;

	void invokeGetter(Session session) throws NotSuspendedException, NoResponseException, NotConnectedException;

	String getDefiningClass();

	int getLevel();

	default int getIsolateId()
	{
		return 1;
	}
}
