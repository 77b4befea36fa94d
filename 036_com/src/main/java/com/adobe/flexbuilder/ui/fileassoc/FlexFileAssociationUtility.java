/*
 * Static helpers that decide whether the Program registered for an extension points at this
 * installation, and that locate the association tool, the icon files and the installation's
 * executable. A Program's private launch data is read by reflection, from a field whose name
 * depends on the OS. getResolvedPluginPath turns bundle-relative paths into file-system paths for
 * the other lookups and returns null on any failure.
 */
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

public class FlexFileAssociationUtility
{
	private static final String FLASHBUILDER_ASSOC_TOOL = "tools/FlashBuilderTypeAssocUtil.exe"; //$NON-NLS-1$
	private static final String FLASHBUILDER_AS_ICON = "icons/fb_as.ico"; //$NON-NLS-1$
	private static final String FLASHBUILDER_MXML_ICON = "icons/fb_mxml.ico"; //$NON-NLS-1$

    private static final String FAILED_TO_OBTAIN_LAUNCH_COMMAND_FOR_EXTENSION = "Failed to obtain launch command for extension"; //$NON-NLS-1$
    
	private static String getProgramCommand(Program program)
	{
		String commandPath = null;
        
		// Reads the field named command, or the field named identifier on macOS.
		String field = "command"; //on windows  //$NON-NLS-1$
		if (Platform.getOS().equals(Platform.OS_MACOSX)){
			field = "identifier";                    // on Mac => use identifier //$NON-NLS-1$
		}
		
		commandPath = getProgramField(program, field);
		
		return commandPath;
	}
	
    private static String getProgramField(Program program, String field)
	{
		String fieldValue = null;
		if(program != null)
		{
			@SuppressWarnings("rawtypes")
			Class programClass = program.getClass();
			try
			{
				Field fieldObject = programClass.getDeclaredField(field);
				// setAccessible allows a private field to be read. Any value that is not a String,
				// null included, yields null.
				fieldObject.setAccessible(true); // Prevents "IllegalAccessException"
				Object obj = fieldObject.get(program);
				if(obj instanceof String)
				{
					fieldValue = (String)obj;
				}
			}
			catch (NoSuchFieldException e)
			{
				fieldValue = null;
                UIPlugin.log(FAILED_TO_OBTAIN_LAUNCH_COMMAND_FOR_EXTENSION, e);
			}
			catch (IllegalAccessException e)
			{
				fieldValue = null;
                UIPlugin.log(FAILED_TO_OBTAIN_LAUNCH_COMMAND_FOR_EXTENSION, e);
			}
			catch (SecurityException e)
			{
				fieldValue = null;
                UIPlugin.log(FAILED_TO_OBTAIN_LAUNCH_COMMAND_FOR_EXTENSION, e);
			}
		}
		return fieldValue;
	}
	
    public static boolean isFBHandlingFile(Program program)
	{
		if(program == null)
			return false;
		
		final String command = getProgramCommand(program);
		
		if(command == null)
		{
			return false;
		}

        // On Windows the command must contain this installation's executable path. If an icon name
        // is registered, it must also contain this plugin's icons directory; a missing icon name
        // does not count against the match.
        if("win32".equals(Platform.getOS())) { //$NON-NLS-1$
			// Compare current installation with registered exe name
			final String installPath = getFBInstallationPath();
			if(command.indexOf(installPath) == -1)
				return false;
			
			// Backup plan, check iconpath as well
	        final String currentIconPath = getProgramField(program, "iconName"); //$NON-NLS-1$
	        if(currentIconPath != null)
			{
				final IPath iconPathObj = getResolvedPluginPath("icons"); //$NON-NLS-1$
				if (iconPathObj != null)
				{
					String iconPath = iconPathObj.toOSString();
					
					if(iconPath != null && currentIconPath.indexOf(iconPath) == -1)
					{
						// Icon path is from a different installation, return false	
						return false;
					}
				}
			}
		} else {
			// On other OSes the identifier must equal org.eclipse.eclipse exactly.
			if(!command.equals("org.eclipse.eclipse")) //$NON-NLS-1$
				return false;
		}
		
		return true;
	}
	
	public static String getFileAssocPath()
	{
		return getResolvedPluginPath(FLASHBUILDER_ASSOC_TOOL).toOSString();
	}
	public static String getASIconPath()
	{
		final IPath iconPath = getResolvedPluginPath(FLASHBUILDER_AS_ICON);
		if(iconPath != null)
		{
			// The path is quoted so that one containing spaces stays a single token in the
			// argument string performOk builds. The fallback is a bare file name.
			return "\"" + iconPath.toOSString() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			return "fb_as.ico"; //For all else fails //$NON-NLS-1$
		}
	}
	public static String getMXMLIconPath()
	{
		final IPath iconPath = getResolvedPluginPath(FLASHBUILDER_MXML_ICON);
		if(iconPath != null)
		{
			return "\"" + iconPath.toOSString()+ "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			return "fb_mxml.ico"; //For all else fails //$NON-NLS-1$
		}
	}

	public static String getFBInstallationPath()
	{
		// An empty input resolves to the root of the resources plugin's bundle. The code first
		// goes up three segments to look for FlashBuilder.exe, then up two segments from the
		// original path for eclipse.exe.
		IPath realPath = getResolvedPluginPath(""); //$NON-NLS-1$
        IPath origPath = realPath;
		// Look for the FB executable first, then fall back to the eclipse executable.
		realPath = realPath.removeLastSegments(3);
		realPath = realPath.append("FlashBuilder.exe"); //$NON-NLS-1$
        final File file = new File(realPath.toOSString());
		if(!file.exists())
		{
		    // if FlashBuilder.exe was NOT found then ...
		    realPath = origPath.removeLastSegments(2);
            realPath = realPath.append("eclipse.exe"); //$NON-NLS-1$
            if(!(new File(realPath.toOSString())).exists())
            {
                UIPlugin.log("Could not find FB or eclipse executable " + //$NON-NLS-1$
                                realPath.toOSString() + " " + //$NON-NLS-1$
                                origPath.toOSString(), null);
                // When neither executable exists, the failure is logged and a fixed Windows
                // default path is returned.
                return "C:\\Program Files\\Adobe\\Adobe Flash Builder 4.5\\FlashBuilder.exe"; //$NON-NLS-1$
            }
		}
		return realPath.toOSString();
	}
    @SuppressWarnings("deprecation")
    private static IPath getResolvedPluginPath(String inputPath)
	{
		try
		{
			Bundle bundle = UIPlugin.getDefault().getBundle();
			
			// An empty input selects the resources plugin's bundle instead of this plugin's, and
			// its resolved URL is expected to start with jar:file:/.
			if (inputPath.length() == 0)
				bundle = ResourcesPlugin.getPlugin().getBundle();
			
			URL fileAssocPath = FileLocator.find( bundle, new Path(inputPath), null );
			if(fileAssocPath == null)
				return null;
			
			String path = FileLocator.resolve(fileAssocPath).toExternalForm();
			
			String preSearch = "file:/"; //$NON-NLS-1$
			
			if (inputPath.length() == 0)
				preSearch = "jar:file:/"; //$NON-NLS-1$
			
			// Strips the URL scheme. On Windows file:/C:/x becomes C:/x; elsewhere file:/home/x
			// becomes /home/x.
			if(Platform.getOS().equals(Platform.OS_WIN32)){
				path = path.replaceFirst(preSearch, ""); //$NON-NLS-1$
			}else{
				path = path.replaceFirst(preSearch, "/"); //$NON-NLS-1$
			}
			
			final IPath osPath = new Path(path);
			return osPath;
		}
		catch(Exception e)
		{
			// Any failure, an unresolvable URL included, gives null, and every caller but
			// getFileAssocPath checks for it.
			return null;
		}
	}
}
