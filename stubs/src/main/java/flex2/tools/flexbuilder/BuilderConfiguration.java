/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.tools.flexbuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import flex2.tools.oem.Configuration;

/**
 * The options of an IDE build, kept by name (the compiler's option names) in the order they were
 * given. Options that add to a list append to what is already there.
 */
public class BuilderConfiguration implements Configuration
{
	/**
	 * Options and tokens are only recorded; nothing here reads them back, while the SDK's
	 * configuration passes them on to the compiler.
	 */
	private final Map<String, Object> options = new LinkedHashMap<String, Object>();
	private final Map<String, String> tokens = new LinkedHashMap<String, String>();

	public BuilderConfiguration()
	{
	}

	private void set(String name, Object value)
	{
		options.put(name, value);
	}

	@SuppressWarnings("unchecked")
	private void add(String name, Object[] values)
	{
		List<Object> list = (List<Object>)options.get(name);
		if (list == null)
		{
			list = new ArrayList<Object>();
			options.put(name, list);
		}
		if (values != null)
			list.addAll(Arrays.asList(values));
	}

	private void replace(String name, Object[] values)
	{
		options.remove(name);
		add(name, values);
	}

	public void enableDebugging(boolean b, String debugPassword)
	{
		set("compiler.debug", Boolean.valueOf(b)); //$NON-NLS-1$
		set("debug-password", debugPassword); //$NON-NLS-1$
	}

	public void optimize(boolean b)
	{
		set("compiler.optimize", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void setToken(String name, String value)
	{
		tokens.put(name, value);
	}

	public void setLicense(String productName, String serialNumber)
	{
		set("licenses.license." + productName, serialNumber); //$NON-NLS-1$
	}

	public void setSourcePath(File[] paths)
	{
		replace("compiler.source-path", paths); //$NON-NLS-1$
	}

	public void addSourcePath(File[] paths)
	{
		add("compiler.source-path", paths); //$NON-NLS-1$
	}

	public void setLibraryPath(File[] paths)
	{
		replace("compiler.library-path", paths); //$NON-NLS-1$
	}

	public void addLibraryPath(File[] paths)
	{
		add("compiler.library-path", paths); //$NON-NLS-1$
	}

	public void setExternalLibraryPath(File[] paths)
	{
		replace("compiler.external-library-path", paths); //$NON-NLS-1$
	}

	public void addExternalLibraryPath(File[] paths)
	{
		add("compiler.external-library-path", paths); //$NON-NLS-1$
	}

	public void includeLibraries(File[] libraries)
	{
		replace("compiler.include-libraries", libraries); //$NON-NLS-1$
	}

	public void setComponentManifest(String namespaceURI, File manifest)
	{
		add("compiler.namespaces.namespace", new Object[] { namespaceURI, manifest }); //$NON-NLS-1$
	}

	public void setDefaultCSS(File file)
	{
		set("compiler.defaults-css-url", file); //$NON-NLS-1$
	}

	public void setTheme(File[] files)
	{
		replace("compiler.theme", files); //$NON-NLS-1$
	}

	public void addTheme(File[] files)
	{
		add("compiler.theme", files); //$NON-NLS-1$
	}

	public void setLocale(String[] locales)
	{
		replace("compiler.locale", locales); //$NON-NLS-1$
	}

	public void setExterns(String[] definitions)
	{
		replace("externs", definitions); //$NON-NLS-1$
	}

	public void showShadowedDeviceFontWarnings(boolean b)
	{
		set("compiler.show-shadowed-device-font-warnings", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void showActionScriptWarnings(boolean b)
	{
		set("compiler.show-actionscript-warnings", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void showBindingWarnings(boolean b)
	{
		set("compiler.show-binding-warnings", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void showDeprecationWarnings(boolean b)
	{
		set("compiler.show-deprecation-warnings", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void showUnusedTypeSelectorWarnings(boolean b)
	{
		set("compiler.show-unused-type-selector-warnings", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void enableAccessibility(boolean b)
	{
		set("compiler.accessible", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void enableStrictChecking(boolean b)
	{
		set("compiler.strict", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void enableDigestVerification(boolean b)
	{
		set("verify-digests", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void compress(boolean b)
	{
		set("compress", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	public void setContextRoot(String contextRoot)
	{
		set("compiler.context-root", contextRoot); //$NON-NLS-1$
	}

	public void setTargetPlayer(int major, int minor, int revision)
	{
		set("target-player", major + "." + minor + "." + revision); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setCompatibilityVersion(int major, int minor, int revision)
	{
		set("compiler.mxml.compatibility-version", major + "." + minor + "." + revision); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setRuntimeSharedLibraries(String[] libraries)
	{
		replace("runtime-shared-libraries", libraries); //$NON-NLS-1$
	}

	public void setRuntimeSharedLibraryPath(String swc, String[] rslUrls, String[] policyFileUrls)
	{
		options.remove("runtime-shared-library-path"); //$NON-NLS-1$
		addRuntimeSharedLibraryPath(swc, rslUrls, policyFileUrls);
	}

	public void addRuntimeSharedLibraryPath(String swc, String[] rslUrls, String[] policyFileUrls)
	{
		add("runtime-shared-library-path", new Object[] { new Object[] { swc, rslUrls, policyFileUrls } }); //$NON-NLS-1$
	}

	public void setApplicationDomainForRuntimeSharedLibraryPath(File swc, String domain)
	{
		options.remove("runtime-shared-library-settings.application-domain"); //$NON-NLS-1$
		if (swc != null)
			addApplicationDomainForRuntimeSharedLibraryPath(swc, domain);
	}

	public void addApplicationDomainForRuntimeSharedLibraryPath(File swc, String domain)
	{
		add("runtime-shared-library-settings.application-domain", new Object[] { new Object[] { swc, domain } }); //$NON-NLS-1$
	}

	public void setForceRuntimeSharedLibraryPaths(File[] paths)
	{
		replace("runtime-shared-library-settings.force-rsls", paths); //$NON-NLS-1$
	}

	public void addForceRuntimeSharedLibraryPaths(File[] paths)
	{
		add("runtime-shared-library-settings.force-rsls", paths); //$NON-NLS-1$
	}

	public void removeUnusedRuntimeSharedLibraryPaths(boolean b)
	{
		set("remove-unused-rsls", Boolean.valueOf(b)); //$NON-NLS-1$
	}

	/** Further command-line options (the project's additional compiler arguments). */
	public void setConfiguration(String[] args)
	{
		replace("additional-arguments", args); //$NON-NLS-1$
	}
}
