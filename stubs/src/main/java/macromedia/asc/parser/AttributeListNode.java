/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.parser;

public class AttributeListNode extends Node
{
	public boolean hasConst;
	public boolean hasDynamic;
	public boolean hasFinal;
	public boolean hasInternal;
	public boolean hasNative;
	public boolean hasOverride;
	public boolean hasPrivate;
	public boolean hasProtected;
	public boolean hasPublic;
	public boolean hasStatic;
	public boolean hasVirtual;
}
