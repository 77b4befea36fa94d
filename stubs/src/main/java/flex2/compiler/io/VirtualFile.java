/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler.io;

import java.io.IOException;
import java.io.InputStream;

/** A file the compiler reads. */
public interface VirtualFile
{
	String getName();

	InputStream getInputStream() throws IOException;

	VirtualFile resolve(String relative);
}
