/* Stand-in for the SWF reading library of the legacy SDK (swfutils, not served on Maven Central): reads
 * the SWF header and walks its tags, handing file attributes, debugger and export tags to the handler. */
package flash.swf;

public class Header {
	public boolean compressed;
	public int version;
	public long length;
	public int rate;
	public int framecount;
}
