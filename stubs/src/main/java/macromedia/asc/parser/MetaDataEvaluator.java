/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.parser;

import macromedia.asc.semantics.Value;

public class MetaDataEvaluator
{
	/** A metadata value written without a key, as in [Event("change")]. */
	public static class KeylessValue extends Value
	{
		public String obj;

		public KeylessValue(String obj)
		{
			this.obj = obj;
		}
	}

	/** A metadata value written as key="value". */
	public static class KeyValuePair extends Value
	{
		public String key;
		public String obj;

		public KeyValuePair(String key, String obj)
		{
			this.key = key;
			this.obj = obj;
		}
	}
}
