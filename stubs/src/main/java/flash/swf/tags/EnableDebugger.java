/* Stand-in for the SWF reading library of the legacy SDK (swfutils, not served on Maven Central): reads
 * the SWF header and walks its tags, handing file attributes, debugger and export tags to the handler. */
package flash.swf.tags;

import flash.swf.Tag;
import flash.swf.TagHandler;

public class EnableDebugger extends Tag {
	public String password;

	public EnableDebugger(int code) {
		super(code);
	}

	public void visit(TagHandler h) {
		if (code == 64)
			h.enableDebugger2(this);
		else
			h.enableDebugger(this);
	}
}
