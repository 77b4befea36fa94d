/* Stand-in for the SWF reading library of the legacy SDK (swfutils, not served on Maven Central): reads
 * the SWF header and walks its tags, handing file attributes, debugger and export tags to the handler. */
package flash.swf.tags;

import flash.swf.Tag;
import flash.swf.TagHandler;

public class FileAttributes extends Tag {
	public boolean useDirectBlit;
	public boolean useGPU;
	public boolean hasMetadata;
	public boolean actionScript3;
	public boolean useNetwork;

	public FileAttributes() {
		super(69);
	}

	public void visit(TagHandler h) {
		h.fileAttributes(this);
	}
}
