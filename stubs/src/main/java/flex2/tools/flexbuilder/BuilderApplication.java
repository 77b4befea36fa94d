/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.flexbuilder;

import java.io.File;
import java.io.FileNotFoundException;

import flex2.tools.oem.Application;

/** The IDE's application builder. */
public class BuilderApplication extends Application
{
	public BuilderApplication(File file) throws FileNotFoundException
	{
		super(file);
	}
}
