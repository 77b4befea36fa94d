/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

import java.util.ArrayList;
import java.util.List;

/** The configuration of an application compile. */
public class CommandLineConfiguration extends ToolsConfiguration
{
	private boolean generateDebugTags = true;
	private boolean keepDebugOpcodes = true;

	/** The files named to compile (file-specs). */
	public List<String> getFileSpecs()
	{
		return new ArrayList<String>(getValues("file-specs")); //$NON-NLS-1$
	}

	/** The application compiled: the last of the file specs, or null. */
	public String getTargetFile()
	{
		return getLastValue("file-specs"); //$NON-NLS-1$
	}

	/** Where the configuration is written out (dump-config), or null. */
	public String getDumpConfig()
	{
		return getLastValue("dump-config"); //$NON-NLS-1$
	}

	public void setGenerateDebugTags(boolean generate)
	{
		generateDebugTags = generate;
	}

	public boolean generateDebugTags()
	{
		return generateDebugTags && getValues("compiler.debug").contains("true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setKeepDebugOpcodes(boolean keep)
	{
		keepDebugOpcodes = keep;
	}

	public boolean keepDebugOpcodes()
	{
		return keepDebugOpcodes;
	}
}
