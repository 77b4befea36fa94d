/* Stand-in for the SWF reading library of the legacy SDK (swfutils, not served on Maven Central): reads
 * the SWF header and walks its tags, handing file attributes, debugger and export tags to the handler. */
package flash.swf;

import flash.swf.tags.EnableDebugger;
import flash.swf.tags.ExportAssets;
import flash.swf.tags.FileAttributes;

public class TagHandler {
	public void header(Header h) {
	}

	public void fileAttributes(FileAttributes tag) {
		any(tag);
	}

	public void enableDebugger(EnableDebugger tag) {
		any(tag);
	}

	public void enableDebugger2(EnableDebugger tag) {
		any(tag);
	}

	public void exportAssets(ExportAssets tag) {
		any(tag);
	}

	public void any(Tag tag) {
	}

	public void error(String msg) {
	}

	public void finish() {
	}
}
