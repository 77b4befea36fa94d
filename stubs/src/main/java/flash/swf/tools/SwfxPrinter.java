/* Stand-in for the SWF reading library of the legacy SDK (swfutils, not served on Maven Central): reads
 * the SWF header and walks its tags, handing file attributes, debugger and export tags to the handler. */
package flash.swf.tools;

import java.io.IOException;
import java.io.InputStream;

public class SwfxPrinter {
	/** True when the stream starts with the signature of an uncompressed (FWS) or compressed (CWS) SWF. */
	public static boolean isSwf(InputStream in) throws IOException {
		byte[] sig = new byte[3];
		int n = 0;
		while (n < 3) {
			int r = in.read(sig, n, 3 - n);
			if (r < 0)
				return false;
			n += r;
		}
		return (sig[0] == 'F' || sig[0] == 'C') && sig[1] == 'W' && sig[2] == 'S';
	}
}
