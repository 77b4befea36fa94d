/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.util;

import java.util.ArrayList;

public class ObjectList<E> extends ArrayList<E>
{
	private static final long serialVersionUID = 1L;
}
