/* Stand-in for the SWF reading library of the legacy SDK (swfutils, not served on Maven Central): reads
 * the SWF header and walks its tags, handing file attributes, debugger and export tags to the handler. */
package flash.swf;

public class Tag {
	public final int code;

	public Tag(int code) {
		this.code = code;
	}

	public void visit(TagHandler h) {
		h.any(this);
	}
}
