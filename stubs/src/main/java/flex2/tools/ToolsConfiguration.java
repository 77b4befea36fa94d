/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import flex2.compiler.common.Configuration;
import flex2.compiler.io.LocalFile;
import flex2.compiler.io.VirtualFile;

/** The configuration of the command-line tools (mxmlc, compc). */
public class ToolsConfiguration extends Configuration
{
	/** The licences given in the configuration (licenses.license: product, serial number). */
	public static class LicensesConfiguration
	{
		private final Map<String, String> licenseMap;

		LicensesConfiguration(Map<String, String> licenseMap)
		{
			this.licenseMap = licenseMap;
		}

		/** Product to serial number, or null when the configuration names none. */
		public Map<String, String> getLicenseMap()
		{
			return licenseMap;
		}
	}

	public LicensesConfiguration getLicensesConfiguration()
	{
		List<String> args = getValues("licenses.license"); //$NON-NLS-1$
		Map<String, String> map = null;
		for (int i = 0; i + 1 < args.size(); i += 2)
		{
			if (map == null)
				map = new LinkedHashMap<String, String>();
			map.put(args.get(i), args.get(i + 1));
		}
		return new LicensesConfiguration(map);
	}

	/** The licence file named by the configuration, or null. */
	public VirtualFile getLicenseFile()
	{
		String path = getLastValue("license-file"); //$NON-NLS-1$
		return path != null ? new LocalFile(new File(path)) : null;
	}

	/** The output file, or null. */
	public String getOutput()
	{
		return getLastValue("output"); //$NON-NLS-1$
	}
}
