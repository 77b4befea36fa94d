/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.expression;

import java.text.ParseException;

/** The expression text cannot be parsed. */
public class UnknownOperationException extends ParseException
{
	private static final long serialVersionUID = 1L;

	public UnknownOperationException(String message, int offset)
	{
		super(message, offset);
	}
}
