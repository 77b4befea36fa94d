/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.oem;

import java.io.File;

/** The options of a build. */
public interface Configuration
{
	void enableDebugging(boolean b, String debugPassword);

	void optimize(boolean b);

	void setToken(String name, String value);

	void setLicense(String productName, String serialNumber);

	void setSourcePath(File[] paths);

	void addSourcePath(File[] paths);

	void setLibraryPath(File[] paths);

	void setExternalLibraryPath(File[] paths);

	void includeLibraries(File[] libraries);

	void setComponentManifest(String namespaceURI, File manifest);

	void setDefaultCSS(File file);

	void setTheme(File[] files);

	void setLocale(String[] locales);

	void setExterns(String[] definitions);

	void showShadowedDeviceFontWarnings(boolean b);
}
