/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.semantics;

import macromedia.asc.util.ObjectList;

public class ReferenceValue extends Value
{
	public ObjectList<ObjectValue> namespaces = new ObjectList<ObjectValue>();
	public String name;

	public ReferenceValue(String name)
	{
		this.name = name;
	}
}
