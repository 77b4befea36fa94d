/* Stand-in for the SWF reading library of the legacy SDK (swfutils, not served on Maven Central): reads
 * the SWF header and walks its tags, handing file attributes, debugger and export tags to the handler. */
package flash.swf.tags;

import java.util.ArrayList;
import java.util.List;

import flash.swf.Tag;
import flash.swf.TagHandler;

public class ExportAssets extends Tag {
	public List<Tag> exports = new ArrayList<Tag>();

	public ExportAssets() {
		super(56);
	}

	public void visit(TagHandler h) {
		h.exportAssets(this);
	}
}
