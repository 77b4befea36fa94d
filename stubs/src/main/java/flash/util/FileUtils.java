/* Stand-in for flash.util.FileUtils of the legacy SDK (not served on Maven Central): the file-to-URL
 * conversion the program calls. */
package flash.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils {
	public static URL toURL(File file) throws MalformedURLException {
		return file.toURI().toURL();
	}
}
