/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/**
 * A value of the debugged program. Types: 0 Number, 1 Boolean, 2 String, 3 Object, 4 Function,
 * 5 MovieClip, 6 null, 7 undefined, 8 unknown.
 */
public interface Value
{
	/** The value undefined, as handed to the expression evaluator. */
	Object UNDEFINED = new Object()
	{
		@Override
		public String toString()
		{
			return "undefined"; //$NON-NLS-1$
		}
	};

	int getType();

	String getTypeName();

	String getClassName();

	long getId();

	String getValueAsString();

	Object getValueAsObject();

	/** The value as a Java object (the older name of getValueAsObject). */
	default Object getValue()
	{
		return getValueAsObject();
	}

	Variable[] getMembers(Session session) throws NotSuspendedException, NoResponseException, NotConnectedException;

	Variable getMemberNamed(Session session, String name) throws NotSuspendedException, NoResponseException, NotConnectedException;

	int getMemberCount(Session session) throws NotSuspendedException, NoResponseException, NotConnectedException;

	Variable[] getPrivateInheritedMembers();

	Variable[] getPrivateInheritedMemberNamed(String name);

	String[] getClassHierarchy(boolean allLevels);

	boolean isAttributeSet(int variableAttribute);

	int getAttributes();

	/** The worker the value lives in (1, the main worker, unless told otherwise). */
	default int getIsolateId()
	{
		return 1;
	}
}
