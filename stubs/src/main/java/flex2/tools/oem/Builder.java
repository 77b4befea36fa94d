/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Builds an application or a library. */
public interface Builder
{
	Configuration getDefaultConfiguration();

	Configuration getConfiguration();

	void setConfiguration(Configuration configuration);

	void setLogger(Logger logger);

	void setProgressMeter(ProgressMeter meter);

	void setPathResolver(PathResolver resolver);

	void setApplicationCache(ApplicationCache cache);

	ApplicationCache getApplicationCache();

	void setSwcCache(LibraryCache cache);

	long build(OutputStream out, boolean incremental) throws IOException;

	void stop();

	void clean();

	void load(InputStream in) throws IOException;

	long save(OutputStream out) throws IOException;

	Report getReport();
}
