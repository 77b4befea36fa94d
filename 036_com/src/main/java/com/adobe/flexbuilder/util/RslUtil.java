package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A number of places need to find runtime shared libraries -- utility them in some common code.
 *
 */
public class RslUtil {
	
	/**
	 * Return the absolute path of the SDK's rsl directory, or an empty string if it doesn't exist
	 */
	public static String getRslDirectory(IActionScriptProject project) {
		// The result is frameworks/rsls under the project's Flex SDK.
		IPath rslFolder = new Path(project.getProjectSettings().getFlexSDK().getFrameworksDir().getAbsolutePath());
		rslFolder = rslFolder.append("rsls");
		File rslDir = new File(rslFolder.toOSString());
		if (!rslDir.exists()) {
			return "";
		}
		return rslDir.getAbsolutePath();
	}
	
	/**
	 * Given a reference to a classpath, find the corresponding signed RSL name if possible.  If unable, return an empty string.
	 * 				
	 * @param project
	 * @param cp
	 * @return
	 */
	public static String findSignedRslFilename(IActionScriptProject project, IClassPathEntry cp) {
		
		File swzFile = findRslFile(project, cp, true);
		if (swzFile != null) {
			return swzFile.getName();
		}
		return "";
	}
	
	/**
	 * Find the rsl file matching the given classpath
	 * @param project
	 * @param cp
	 * @param signed
	 * @return
	 */
	public static File findRslFile(IActionScriptProject project, IClassPathEntry cp, boolean signed) {
		
		// look in a variety of locations for a suitable RSL:
		// 1. Adjacent to the input
		// 2. sdk/frameworks/rsls
		
		final String inputFileName = cp.getResolvedPath().lastSegment();
		// Names with no dot have no prefix to match, so no RSL is searched for.
		final int dotIndex = inputFileName.lastIndexOf(".");
		if (dotIndex == -1) {
			return null;
		}
		final String prefix = inputFileName.substring(0, dotIndex);
		final String extension = signed ? ".swz" : ".swf";
		
		List<String> dirlist = new ArrayList<String>();
		
		IPath localRsl = cp.getResolvedPath().removeLastSegments(1);
		
		// The directory next to the library is searched before the SDK rsl directory, so a local
		// match wins.
		dirlist.add(localRsl.toOSString());
		
		final String rslDir = getRslDirectory(project);
		// An empty string means the SDK directory is absent, and it is then left out of the
		// search.
		if (rslDir.length() > 0) {
			dirlist.add(rslDir);
		}
		
		for (String dir : dirlist) {
			final File workingDir = new File(dir);

			final String[] libraries = workingDir.list(new FilenameFilter() {
				
		        public boolean accept(final File dir, final String name) {

		        	// For "lib.swc" signed, this accepts "lib.swz" and any "lib_*.swz".
		        	if (name.equals(prefix + extension)) {
		        		return true;
		        	}
		            
		        	// look for lib_77cbb1a6bc437e79-76bdca445f828376.swz
		            // also match non-localized:
		            // lib_77cbb1a6bc437e79-76bdca445f828376.swf
		        	if (name.startsWith(prefix + "_") && name.endsWith(extension)) {
		        		return true;
		        	}
		        	return false;
		        }
			});
		
			// one hit wonder for right now
			if (libraries !=null && libraries.length > 0) {
				return new File(workingDir, libraries[0]);
			}
		}
		
		return null;
	}
	
	/**
	 * Determine the default unsigned RSL name for a given library path entry.  If a matching swf
	 * ({name}.swf or {name}_*.swf) is found next to the swc or in the SDK rsl directory, its name is used.
	 * Otherwise the swc name is returned with its extension replaced by "swf".
	 * 
	 * @param project
	 * @param cp
	 * @return
	 */
	public static String getDefaultUnsignedRslFileName(IActionScriptProject project, IClassPathEntry cp) {
		
		File swfFile = findRslFile(project, cp, false);
		if (swfFile != null) {
			return swfFile.getName();
		}
		
		final String inputFileName = cp.getResolvedPath().lastSegment();
		// lastIndexOf gives -1 with no dot, so the whole name becomes "swf"; "lib.swc" gives
		// "lib.swf".
		String prefix = inputFileName.substring(0, inputFileName.lastIndexOf(".")+1);

		return prefix + "swf";
	}
	
	/**
	 * This is shared code that will test if this rsl is likely to be signed
	 * @param rsl
	 * @return
	 */
	public static boolean isSignedRsl(String rsl) {
		int dot = rsl.lastIndexOf(".");
		// A trailing dot or no dot means there is no suffix, so the RSL is treated as unsigned.
		if ( dot < 0 || dot + 1 >= rsl.length() ) return false;
		String suffix = rsl.substring( dot + 1 );
		return suffix.equalsIgnoreCase( "swz" ) ? true : false;
	}

}
