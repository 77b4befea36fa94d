/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

import java.io.File;
import java.io.FileNotFoundException;

/** Builds an application from its main file. */
public class Application extends AbstractBuilder
{
	private final File file;

	public Application(File file) throws FileNotFoundException
	{
		if (file == null || !file.isFile())
			throw new FileNotFoundException(String.valueOf(file));
		this.file = file;
	}

	protected String getTargetName()
	{
		return file.getName();
	}
}
