/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger;

/** The attribute bits and scopes of a variable, as the debugger model reads them. */
public final class VariableAttribute
{
	public static final int READ_ONLY = 0x4;
	public static final int IS_LOCAL = 0x20;
	public static final int IS_ARGUMENT = 0x10000;
	public static final int IS_DYNAMIC = 0x20000;
	public static final int IS_EXCEPTION = 0x40000;
	public static final int HAS_GETTER = 0x80000;
	public static final int HAS_SETTER = 0x100000;
	public static final int IS_STATIC = 0x200000;
	public static final int IS_CONST = 0x400000;

	/** Scopes: one of these values inside the 0x3800000 bits. */
	public static final int PUBLIC_SCOPE = 0x0;
	public static final int PRIVATE_SCOPE = 0x800000;
	public static final int PROTECTED_SCOPE = 0x1000000;
	public static final int INTERNAL_SCOPE = 0x1800000;
	public static final int NAMESPACE_SCOPE = 0x2000000;
	public static final int SCOPE_MASK = 0x3800000;

	private VariableAttribute()
	{
	}
}
