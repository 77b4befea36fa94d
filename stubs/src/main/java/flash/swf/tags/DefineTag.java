/* Stand-in for the SWF reading library of the legacy SDK (swfutils, not served on Maven Central): reads
 * the SWF header and walks its tags, handing file attributes, debugger and export tags to the handler. */
package flash.swf.tags;

import flash.swf.Tag;

public class DefineTag extends Tag {
	public int id;
	public String name;

	public DefineTag(int code, int id) {
		super(code);
		this.id = id;
	}
}
