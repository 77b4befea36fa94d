package com.adobe.flexbuilder.ui.fileassoc;

import com.adobe.flexbuilder.ui.UIPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;
import org.osgi.framework.Bundle;

/**
 * Utility class for uniform handling of the file association-specific
 * functionality
 * 
 */
public class FlexFileAssociationUtility
{
	private static final String FLASHBUILDER_ASSOC_TOOL_x86 = "tools/x86/FlashBuilderTypeAssocUtil.exe";	
	private static final String FLASHBUILDER_ASSOC_TOOL_x64 = "tools/x86_64/FlashBuilderTypeAssocUtil.exe";	
	private static final String FLASHBUILDER_AS_ICON = "icons/fb_as.ico";	
	private static final String FLASHBUILDER_MXML_ICON = "icons/fb_mxml.ico";	
	private static final String FAILED_TO_OBTAIN_LAUNCH_COMMAND_FOR_EXTENSION =
		"Failed to obtain launch command for extension";
	
	/**
	 * Encapsulates the logic to read the command string from a Program object.
	 * 
	 * On Mac OS X this returns the program's identifier; for any other
	 * platform, it returns the command string.
	 * 
	 * @param p
	 *          A program to read the command string from
	 * @return
	 *          The identifier on Mac OS X, or the command string on other
	 *          platforms
	 */
	private static String getProgramCommand(Program p) {
		String toReturn = null;
		String fieldName = "command";
		// On Mac OS X the bundle identifier is compared instead of a command line, which is why
		// the non-Windows branch of isFBHandlingFile matches an identifier.
		if (Platform.getOS().equals("macosx")) {
			fieldName = "identifier";
		}
		
		toReturn = getProgramField(p, fieldName);
		return toReturn;
	}
	
	/**
	 * A null program yields null without logging; each reflective failure is logged and also
	 * yields null, so callers must treat null as "unknown".
	 */
	private static String getProgramField(Program p, String fieldName) {
		String toReturn = null;
		
		if (p != null) {
			Class<? extends Program> klazz = p.getClass();
			Field field;
			try {
				field = klazz.getDeclaredField(fieldName);
				// Needed because the field is not public; without it field.get throws
				// IllegalAccessException.
				field.setAccessible(true);
				
				Object obj = field.get(p);
				if (obj instanceof String) {
					toReturn = (String) obj;
				}
			} catch (NoSuchFieldException e) {
				toReturn = null;
				UIPlugin.log(FAILED_TO_OBTAIN_LAUNCH_COMMAND_FOR_EXTENSION, e);
			} catch (IllegalAccessException e) {
				toReturn = null;
				UIPlugin.log(FAILED_TO_OBTAIN_LAUNCH_COMMAND_FOR_EXTENSION, e);
			} catch (SecurityException e) {
				toReturn = null;
				UIPlugin.log(FAILED_TO_OBTAIN_LAUNCH_COMMAND_FOR_EXTENSION, e);
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Determines if the given program is Flash Builder (actually, the current
	 * executable) or not.
	 * 
	 * @param p
	 *          A program to determine if it's associated with Flash Builder or
	 *          not
	 * @return <b>true</b> if the given program is Flash Builder, <b>false</b>
	 *         otherwise
	 */
	public static boolean isFBHandlingFile(Program p) {
		boolean toReturn = true;
		
		if (p == null) {
			return false;
		}
		
		// A program with no readable command or identifier is never treated as Flash Builder.
		String command = getProgramCommand(p);
		if (command == null) {
			return false;
		}
		
		if ("win32".equals(Platform.getOS())) {
			String FBPath = getFBInstallationPath();
			
			// On Windows the registered command must contain the executable path of this
			// installation; a different installation's command does not match.
			if (command.indexOf(FBPath) == -1) {
				return false;
			}
			
			// An icon check runs only when the icon name and the plugin icon folder both resolve;
			// if either is missing, the command match alone decides.
			String currentIconPath = getProgramField(p, "iconName");
			if (currentIconPath != null) {
				IPath iconAbsPath = getResolvedPluginPath("icons");
				if (iconAbsPath != null) {
					String iconPath = iconAbsPath.toOSString();
				
					if (iconPath != null && (currentIconPath.indexOf(iconPath) == -1)) {
						return false;
					}
				}
			}
		} else {
			// Elsewhere the identifier must equal the Eclipse launcher identifier exactly.
			if (!command.equals("org.eclipse.eclipse")) {
				return false;
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Returns the path to the file association tool
	 * 
	 * @return The path to the file association tool
	 */
	public static String getFileAssocPath() {
		String fileAssociationToolName;
		String arch = Platform.getOSArch();
		if ("x86_64".equals(arch)) {
			fileAssociationToolName = FLASHBUILDER_ASSOC_TOOL_x64;
		} else {
			fileAssociationToolName = FLASHBUILDER_ASSOC_TOOL_x86;
		}
		
		// Throws NullPointerException if the tool is not in the bundle, since
		// getResolvedPluginPath returns null then.
		return getResolvedPluginPath(fileAssociationToolName).toOSString();
	}
	
	/**
	 * Returns the path to the AS file association icon
	 * 
	 * @return The path to the AS file association icon
	 */
	public static String getASIconPath() {
		IPath path = getResolvedPluginPath(FLASHBUILDER_AS_ICON);
		if (path != null) {
			// Quoted so a path containing spaces survives as one argument; the fallback bare name
			// is unquoted.
			return "\"" + path.toOSString() + "\"";
		}
		
		return "fb_as.ico";
	}
	
	/**
	 * Returns the path to the mxml file association icon
	 * 
	 * @return The path to the mxml file association icon
	 */
	public static String getMXMLIconPath() {
		IPath path = getResolvedPluginPath(FLASHBUILDER_MXML_ICON);
		if (path != null) {
			return "\"" + path.toOSString() + "\"";
		}
		
		return "fb_mxml.ico";
	}
	
	/**
	 * Returns the path to the Flash Builder (or eclipse) executable.
	 * 
	 * @return The path to the executable, or a default path if neither
	 *         executable can be found.
	 */
	public static String getFBInstallationPath() {
		// An empty path resolves against the resources plugin bundle, typically a jar, whose
		// location is used to derive the install root; a null result here makes the next lines
		// throw.
		IPath osPath = getResolvedPluginPath("");
		// remove the last 3 segments from the path to get the installation root
		IPath n = osPath;
		// Three segments up is the root for a Flash Builder install; plugin jar, plugins folder
		// and one more level are dropped.
		osPath = osPath.removeLastSegments(3);
		osPath = osPath.append("FlashBuilder.exe");
		
		if (!(new File(osPath.toOSString()).exists())) {
			// Falls back to two segments up with eclipse.exe, the layout when the plugins run
			// inside a plain Eclipse install.
			osPath = n.removeLastSegments(2);
			osPath = osPath.append("eclipse.exe");
			// check for standalone
			if (!(new File(osPath.toOSString()).exists())) {
				// When neither executable exists the returned path is a fixed default, so callers
				// still receive a non-null string.
				UIPlugin.log("Could not find FB or eclipse executable " + osPath.toOSString() + " " + n.toOSString(), null); //$NON-NLS-1$ //$NON-NLS-2$
				
				//Just a dummy value
				return "C:\\Program Files\\Adobe\\Adobe Flash Builder 4.5\\FlashBuilder.exe"; //$NON-NLS-1$
			}
		}
		
		return osPath.toOSString();
	}
	
	/**
	 * Resolves a path specified by the provided input into an absolute path for
	 * the underlying platform
	 * 
	 * @param pluginPath
	 *          A plugin-relative path
	 * @return An absolute path for the underlying platform
	 */
	private static IPath getResolvedPluginPath(String pluginPath) {
		try {
			Bundle thisBundle = UIPlugin.getDefault().getBundle();
			
			// An empty path switches to the resources plugin bundle, so the result points at that
			// bundle's location rather than this plugin's.
			if (pluginPath.length() == 0) {
				thisBundle = ResourcesPlugin.getPlugin().getBundle();
			}
			
			// Returns null when the entry is not in the bundle; callers are expected to check.
			URL tempURL = FileLocator.find(thisBundle, new Path(pluginPath), null);

			if (null == tempURL)
				return null;

			tempURL = FileLocator.resolve(tempURL);
			String tempExternalForm = tempURL.toExternalForm();

			String searchString = "file:/";
			// A jar-packaged bundle resolves to a jar:file: URL, so that longer prefix must be
			// stripped for the empty-path case.
			if (pluginPath.length() == 0) {
				searchString = "jar:file:/";
			}

			// Windows paths start with a drive letter, so the prefix is dropped entirely;
			// elsewhere the leading slash is kept to stay absolute. For example "file:/C:/x"
			// becomes "C:/x" and "file:/opt/x" becomes "/opt/x".
			if (Platform.getOS().equals("win32")) {
				tempExternalForm = tempExternalForm.replaceFirst(searchString, "");
			} else {
				tempExternalForm = tempExternalForm.replaceFirst(searchString, "/");
			}
			
			IPath osPath = new Path(tempExternalForm);
			return osPath;
		} catch (Exception ex) {
		}

		return null;
	}
}
