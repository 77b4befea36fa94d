/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** The type codes of values, as the debugger model reads them. */
public final class VariableType
{
	public static final int NUMBER = 0;
	public static final int BOOLEAN = 1;
	public static final int STRING = 2;
	public static final int OBJECT = 3;
	public static final int FUNCTION = 4;
	public static final int MOVIECLIP = 5;
	public static final int NULL = 6;
	public static final int UNDEFINED = 7;
	public static final int UNKNOWN = 8;

	private VariableType()
	{
	}
}
