/* Stand-in for the data services message classes (proprietary, not in BlazeDS, not served on Maven Central): lets the network monitor decode their AMF form as asynchronous messages. */
package flex.data.messages;

import flex.messaging.messages.AsyncMessage;

/** A data services message: an asynchronous message with an operation code. */
public class DataMessage extends AsyncMessage
{
	private static final long serialVersionUID = 1L;

	public static final int CREATE_OPERATION = 0;
	public static final int FILL_OPERATION = 1;
	public static final int GET_OPERATION = 2;
	public static final int UPDATE_OPERATION = 3;
	public static final int DELETE_OPERATION = 4;

	private static final String[] OPERATION_NAMES = { "create", "fill", "get", "update", "delete" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private int operation;

	public int getOperation()
	{
		return operation;
	}

	public void setOperation(int operation)
	{
		this.operation = operation;
	}

	/** The name of an operation code. */
	public static String operationToString(int operation)
	{
		if (operation >= 0 && operation < OPERATION_NAMES.length)
			return OPERATION_NAMES[operation];
		return "operation " + operation; //$NON-NLS-1$
	}
}
