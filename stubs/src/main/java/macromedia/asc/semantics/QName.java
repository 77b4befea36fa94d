/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.semantics;

public class QName
{
	public ObjectValue ns;
	public String name;

	public QName(ObjectValue ns, String name)
	{
		this.ns = ns;
		this.name = name;
	}
}
