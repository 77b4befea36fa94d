/*
 * Prepares a Flex project's settings and descriptor files for export so they carry no
 * machine-specific paths. modifyFlexProjectSettings works on a settings clone and, unless server
 * settings are kept, swaps the server root, CF root, output folder and server URL for ${...}
 * variables whose names take a prefix from the server type and the BlazeDS or LCDS flag. The other
 * public methods write temporary files: a .project copy without <link> elements and an
 * ActionScript properties file whose outside source paths are cut to their last segment.
 */
package com.adobe.flexbuilder.project.fxp;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class ProjectExportUtility {

	private static final String UTF_8 = "UTF-8";

	private static final String BLAZE = "BLAZE";

	private static final String LC = "LC";

	/**
	 * Gives the part of a variable name that follows the optional BLAZE or LC prefix; a server
	 * type missing here makes getPrefix return null.
	 */
	private static final HashMap<FlexServerType, String> serverTypeToPrefix = new HashMap<FlexServerType, String>();

	static {

		serverTypeToPrefix.put(FlexServerType.ENTERPRISE_SERVER, "DS_");

		serverTypeToPrefix.put(FlexServerType.J2EE_SERVER, "WTP_");

		serverTypeToPrefix.put(FlexServerType.JSP_SERVER, "JSP_");

		serverTypeToPrefix.put(FlexServerType.CF_SERVER, "CF_");

		serverTypeToPrefix.put(FlexServerType.CF_NO_REMOTE_SERVER, "CFNOREMOTE_");

		serverTypeToPrefix.put(FlexServerType.ASP_SERVER, "ASP_");

		serverTypeToPrefix.put(FlexServerType.PHP_SERVER, "PHP_");

		serverTypeToPrefix.put(FlexServerType.NO_SERVER, "NOSERVER_");
	}

	/**
	 * Values are read from the project's own settings and all writes go to the returned clone;
	 * server paths and URLs become variables only when includeServerSettings is false.
	 */
	public static IMutableFlexProjectSettings modifyFlexProjectSettings(IFlexProject originalFlexProject,
			boolean includeServerSettings, IProgressMonitor progressMonitor) throws CoreException {

		IFlexProjectSettings flexSettings = originalFlexProject.getFlexProjectSettings();
		IMutableFlexProjectSettings newFlexSettings = originalFlexProject.getFlexProjectSettingsClone();

		// the netmon swc is never included in the exported settings
		newFlexSettings.setIncludeNetmonSwc(false);

		if (!includeServerSettings) {
			modifyFlexProjectSettingsToMakeProjectPortable(flexSettings, newFlexSettings);
		}

		return newFlexSettings;
	}

	private static void modifyFlexProjectSettingsToMakeProjectPortable(IFlexProjectSettings flexSettings,
			IMutableFlexProjectSettings newFlexSettings) {
		// make changes to the additional compiler args as well
		String serverRoot = null;

		String rootVariable = null;

		// Only whether this is null is used below; when set, the CF root becomes ${CFROOT_FLEX}.
		String cfRootFolder = flexSettings.getCFRootFolder() == null ? null : PathVariableResolver.resolvePath(
				new Path(flexSettings.getCFRootFolder()), flexSettings).toString();

		IPath serverRootPath = flexSettings.getServerRoot() == null ? null : PathVariableResolver.resolvePath(
				flexSettings.getServerRoot(), flexSettings).removeTrailingSeparator();

		URL serverRootURL = flexSettings.getServerRootURL();

		FlexServerType serverType = flexSettings.getFlexServerType();

		IPath outputFolderLocation = flexSettings.getAbsoluteOutputFolder();

		if (cfRootFolder != null) {
			newFlexSettings.setCFRootFolder(getCFRootVar());
		}

		// we won't export anything under different drive than flex server root so we don't need to care about drive at
		// all
		if (serverRootPath != null) {
			serverRoot = serverRootPath.toString();
			rootVariable = getFlexServerRootVar(flexSettings);
		}

		// Example: root C:\srv\flex with prefix DS_ turns the argument C:\srv\flex\libs into
		// ${DS_FLEX_SERVER_ROOT}/libs, because both texts are first switched to forward slashes so
		// the plain replace matches.
		if (serverRoot != null && rootVariable != null) {
			// tokenize additionalCompilerArgs
			String additionalCompilerArgs = flexSettings.getAdditionalCompilerArgs().replace("\\", "/");
			String fixedRoot = serverRoot.replace("\\", "/");

			additionalCompilerArgs = additionalCompilerArgs.replace(fixedRoot, rootVariable);

			newFlexSettings.setAdditionalCompilerArgs(additionalCompilerArgs);

			outputFolderLocation = new Path(outputFolderLocation.toOSString().replace(serverRoot, rootVariable));

			newFlexSettings.setOutputFolder(outputFolderLocation);

			newFlexSettings.setServerRoot(new Path(rootVariable));

			IClassPathEntry[] entries = newFlexSettings.getLibraryPath();

			for (int i = 0; i < entries.length; i++) {

				String value = entries[i].getValue();
				String newValue = value.replace(serverRoot, rootVariable);

				entries[i].setValue(newValue);

			}

			IClassPathEntry[] sourceEntries = newFlexSettings.getSourcePath();

			for (int i = 0; i < sourceEntries.length; i++) {

				String value = sourceEntries[i].getValue();
				String newValue = value.replace(serverRoot, rootVariable);

				sourceEntries[i].setValue(newValue);
			}

		}

		String prefix = "";
		// The prefix of the server URL variable stays empty for NO_SERVER and for types without a
		// map entry.
		if (serverType != null && serverType.getPersistenceConstant() != FlexServerType.NO_SERVER
				.getPersistenceConstant()
				&& serverTypeToPrefix.get(serverType) != null)
			prefix = getPrefix(flexSettings);

		// an output folder outside the project is replaced by the OUTPUT_FOLDER variable
		if (!flexSettings.getProjectLocation().isPrefixOf(outputFolderLocation)) {
			// An output folder that got the root variable above is a relative path, so it is not
			// under the project location and is replaced here as well.
			newFlexSettings.setOutputFolder(new Path(wrapVariable(IServerVariableConstants.OUTPUT_VARIABLE)));
		}

		if (serverRootURL != null && serverRootURL.toString().trim().length() > 0) {
			try {
				newFlexSettings.setServerRootURL(new URL("http://" + wrapVariable(prefix + IServerVariableConstants.WEB_URI)));
			} catch (IllegalArgumentException e) {
				GlobalLog.log(e.getMessage(), e);

			} catch (MalformedURLException e) {
				GlobalLog.log(e.getMessage(), e);
			}
		}

		// normalize the path to the .fml file: drop the leading separator of
		// a default model location and use '/' as separator
		String datamodelPath = flexSettings.getDataModelLocation();
		if (datamodelPath.startsWith(File.separator + ".model" + File.separator
				+ FlexProjectSettings.getValidFmlName(flexSettings.getProjectName()) + ".fml")) {
			// Example: on Windows \.model\Foo.fml becomes .model/Foo.fml; any other location keeps
			// its leading separator and only has its separators switched.
			datamodelPath = datamodelPath.replaceFirst("\\" + File.separator, "");
		}
		datamodelPath = datamodelPath.replaceAll("\\" + File.separator, "/");
		newFlexSettings.setDataModelLocation(datamodelPath);
	}

	/**
	 * Prefers the CF root folder when it is an absolute path, else the server root when absolute,
	 * else null; variables are not resolved here.
	 */
	public static String getServerRoot(IFlexProjectSettings flexSettings) {
		String serverRoot = null;

		String cfRootFolder = flexSettings.getCFRootFolder();

		IPath serverRootPath = flexSettings.getServerRoot();

		if (cfRootFolder != null && Path.fromPortableString(cfRootFolder).isAbsolute()) {
			serverRoot = cfRootFolder;
		} else if (serverRootPath != null && serverRootPath.isAbsolute()) {
			serverRoot = serverRootPath.toString();
		}

		return serverRoot;
	}

	/**
	 * Reads the file as UTF-8 and rejoins its lines with the platform line separator, so every
	 * line, the last included, ends with it; on an IOException the error is logged and null is
	 * returned.
	 */
	private static String getFileContent(String p) throws CoreException {
		String content = null;
		try {
			InputStream is = new FileInputStream(p);

			BufferedReader reader = new BufferedReader(new InputStreamReader(is, UTF_8));
			String line = null;
			StringBuffer sb = new StringBuffer();
			String eol = System.getProperty("line.separator");

			while ((line = reader.readLine()) != null) {
				sb.append(line).append(eol);
			}

			reader.close();

			content = sb.toString();
		} catch (IOException e) {
			GlobalLog.log(e.getMessage(), e);
		}
		return content;
	}

	public static File modifyProjectDescription(IProject project) throws CoreException {
		return modifyProjectDescription(project.getFile(".project").getLocation());
	}

	/**
	 * Copies the given file into a temp file without its <link> elements; returns null when the
	 * file cannot be read, and a possibly empty file when writing fails.
	 */
	public static File modifyProjectDescription(IPath actionScriptPropertiesFile) throws CoreException {
		File newFile = null;

		String content = getFileContent(actionScriptPropertiesFile.toOSString());

		if (content != null) {
			// Remove linked resource entries
			String linkTag = escapeRegExChars("<link>.*?</link>");

			// DOTALL lets a link span lines, and the reluctant .*? removes each <link> element on
			// its own instead of everything from the first to the last.
			Pattern removeLinkedPathsPattern = Pattern.compile(linkTag, Pattern.DOTALL);

			Matcher matcher = removeLinkedPathsPattern.matcher(content);

			String result = matcher.replaceAll("").toString();

			// write temporary .project file
			OutputStreamWriter out = null;
			try {
				newFile = File.createTempFile("temp", ".project");
				newFile.deleteOnExit();

				out = new OutputStreamWriter(new FileOutputStream(newFile), Charset.forName(UTF_8));

				out.write(result);
			} catch (IOException e) {
				GlobalLog.log(e.getMessage(), e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		return newFile;
	}

	/**
	 * Writes a temporary ActionScript properties file from a settings clone in which each source
	 * entry outside the project location is replaced by one named after its value's last segment,
	 * e.g. /work/shared/src becomes src.
	 */
	public static File removeLinkedSourcePathEntries(ActionScriptProjectSettings settings) {

		File newFile = null;

		ActionScriptProjectSettings settingsClone = settings.createClone();
		IPath projectLocation = settingsClone.getProjectLocation();

		List<IClassPathEntry> keepers = new ArrayList<IClassPathEntry>();

		for (IClassPathEntry entry : settingsClone.getSourcePath()) {

			if (projectLocation.isPrefixOf(entry.getSourcePath())) {
				keepers.add(entry);
			} else {

				String internalPath = new Path(entry.getValue()).lastSegment();

				keepers.add(ClassPathEntryFactory.newEntry(internalPath.toString(), settingsClone));
			}
		}

		settingsClone.setSourcePath(keepers.toArray(new IClassPathEntry[]{}));

		newFile = settingsClone.getTemporaryActionScriptPropertiesFile();

		return newFile;

	}

	private static String escapeRegExChars(String string) {
		// Puts a backslash before each backslash, $ and {, e.g. ${A} becomes \$\{A}.
		return string.replaceAll("([\\\\\\$\\{])", "\\\\$1");
	}

	public static String getCFRootVar() {
		return wrapVariable(IServerVariableConstants.CFROOT_FLEX);
	}

	/**
	 * Example: LCDS on ENTERPRISE_SERVER gives LC plus DS_, so ${LCDS_FLEX_SERVER_ROOT}.
	 */
	public static String getFlexServerRootVar(IFlexProjectSettings settings) {
		return wrapVariable(getPrefix(settings) + IServerVariableConstants.FLEX_SERVER_ROOT);
	}

	private static String wrapVariable(String var) {
		return "${" + var + "}";
	}

	/**
	 * BlazeDS wins when both flags are set; the result is that prefix plus the type's map entry,
	 * e.g. BLAZEWTP_ for BlazeDS on J2EE, or null when the type has no entry.
	 */
	private static String getPrefix(IFlexProjectSettings settings) {
		String enterprisePrefix = "";

		if (settings.hasBlazeDS())
			enterprisePrefix = BLAZE;
		else if (settings.hasLCDS())
			enterprisePrefix = LC;

		FlexServerType flexServerType = settings.getFlexServerType();

		if (serverTypeToPrefix.containsKey(flexServerType)) {
			return enterprisePrefix + serverTypeToPrefix.get(flexServerType);
		} else {
			return null;
		}

	}
}
