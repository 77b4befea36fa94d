/* Stand-in for the charting source extractor of the licensed charting components (not served on Maven
 * Central): plain stand-in; the licensed sources are not part of this build, so it always fails. */
package flex.charts;

import java.io.IOException;

public class Extractor {
	public static void main(String[] args) throws IOException {
		throw new IOException("The charting source extractor is not available."); //$NON-NLS-1$
	}
}
