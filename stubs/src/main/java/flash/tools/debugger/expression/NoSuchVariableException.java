/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.expression;

public class NoSuchVariableException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoSuchVariableException()
	{
		super();
	}

	public NoSuchVariableException(Object name)
	{
		super(String.valueOf(name));
	}
}
