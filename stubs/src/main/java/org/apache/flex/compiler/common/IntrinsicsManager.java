/* Stand-in for the compiler model's IntrinsicsManager, which the served compiler
 * (org.apache.flex.flexjs.compiler 0.8.0) lacks: names the intrinsic (built-in) kind of a
 * definition. */
package org.apache.flex.compiler.common;

public class IntrinsicsManager
{
	/** The kinds of intrinsic definitions. */
	public static enum Intrinsic
	{
	}
}
