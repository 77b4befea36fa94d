/* Stand-in for the SWF reading library of the legacy SDK (swfutils, not served on Maven Central): reads
 * the SWF header and walks its tags, handing file attributes, debugger and export tags to the handler. */
package flash.swf;

import java.util.ArrayList;
import java.util.List;

public class Movie {
	public Header header = new Header();
	public List<Tag> tags = new ArrayList<Tag>();
}
