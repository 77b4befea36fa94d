package com.adobe.flexide.editorcore.ui.utilities;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Path conversions of the property inspector and the design view: file paths written in
 * <code>@Embed</code> directives, paths of assets loaded at run time, and class derivation
 * checks in the active project.
 */
public class PathUtility
{
	/**
	 * Only static helpers; not meant to be instantiated.
	 */
	private PathUtility()
	{
	}

	/**
	 * Returns the path to write in an <code>@Embed</code> directive of the containing file for
	 * a file. A file of the project is written relative to the folder of the containing file;
	 * any other file keeps the absolute path passed in.
	 * 
	 * @param inAbsoluteFilePath full path of the file in the file system
	 * @param project the project of the containing file (may be null)
	 * @param containingFile full path of the file holding the directive (may be null)
	 */
	public static String getEmbedPath(String inAbsoluteFilePath, IActionScriptProject project, IPath containingFile)
	{
		// With no project or containing file there is nothing to be relative to, so the path is
		// returned unchanged.
		if (inAbsoluteFilePath == null || project == null || containingFile == null)
			return inAbsoluteFilePath;
		IPath absPath = new Path(inAbsoluteFilePath);
		IPath projectLocation = project.getProject().getLocation();
		// Both files must lie under the project location. Otherwise the absolute path is kept,
		// because a relative path could not reach the file reliably.
		if (projectLocation == null || !projectLocation.isPrefixOf(absPath) || !projectLocation.isPrefixOf(containingFile))
			return inAbsoluteFilePath;
		// The base is the folder of the containing file, so "../" counts climb from there.
		return makeRelative(absPath, containingFile.removeLastSegments(1));
	}

	/**
	 * Turns a path written in an <code>@Embed</code> directive back into the full path of the
	 * file: a path starting with '/' is looked up on the project's source path, any other path
	 * is relative to the folder of the containing file.
	 */
	public static String embedToAbsolutePath(String inEmbedPath, IActionScriptProject project, IPath containingFile)
	{
		if (inEmbedPath == null || inEmbedPath.length() == 0)
			return inEmbedPath;
		IPath embedPath = new Path(inEmbedPath);
		// An existing absolute file wins over the source-path lookup below. On systems where
		// "/assets/a.png" is absolute, the source path is tried only when no such file exists.
		if (new File(inEmbedPath).isAbsolute() && new File(inEmbedPath).exists())
			return embedPath.toOSString();
		if (inEmbedPath.startsWith("/") && project != null) //$NON-NLS-1$
		{
			// The leading '/' is dropped so the rest resolves against each source folder.
			IResource resource = project.resolveSourcePath(inEmbedPath.substring(1));
			if (resource != null && resource.getLocation() != null)
				return resource.getLocation().toOSString();
		}
		// When the source-path lookup fails, a "/" path also falls through to this folder-relative
		// join.
		if (containingFile != null)
			return containingFile.removeLastSegments(1).append(embedPath).toOSString();
		return inEmbedPath;
	}

	/**
	 * Returns the locator of a file used without embedding (loaded at run time): a file of the
	 * project is given relative to the folder of the project's main application; any other file
	 * as a "file:///" URL (on Windows with the drive written "c|").
	 * 
	 * @param inAbsoluteFilePath full path of the file in the file system
	 */
	public static String getNonEmbedPath(String inAbsoluteFilePath, IActionScriptProject project)
	{
		if (inAbsoluteFilePath == null)
			return null;
		IPath absPath = new Path(inAbsoluteFilePath);
		// A relative path is already a locator and is returned as it is.
		if (!absPath.isAbsolute())
			return inAbsoluteFilePath;
		IFile mainApplication = project != null ? project.getMainApplication() : null;
		IPath projectLocation = project != null ? project.getProject().getLocation() : null;
		// A project file needs a main application with a location. Without one it falls back to a
		// file URL.
		if (mainApplication != null && mainApplication.getLocation() != null && projectLocation != null
				&& projectLocation.isPrefixOf(absPath))
		{
			// For example, with the main application in /p/src and the file /p/assets/a.png, this
			// gives "../assets/a.png".
			return makeRelative(absPath, mainApplication.getLocation().removeLastSegments(1));
		}
		return getCanonicalFileLocator(inAbsoluteFilePath);
	}

	/**
	 * @return the file as a "file:///" URL; on Windows the drive is written "c|"
	 */
	public static String getCanonicalFileLocator(String inAbsoluteFilePath)
	{
		// Path.toString always uses '/', so a Windows "C:\dir\a.png" becomes "C:/dir/a.png".
		String canonical = new Path(inAbsoluteFilePath).toString();
		if (Platform.getOS().equals(Platform.OS_WIN32))
			canonical = canonical.replace(':', '|');
		if (canonical.startsWith("/")) //$NON-NLS-1$
			canonical = canonical.substring(1);
		return new StringBuffer("file:///").append(canonical).toString(); //$NON-NLS-1$
	}

	/**
	 * Path of target relative to the folder baseFolder, with "../" to climb out of folders.
	 */
	static String makeRelative(IPath target, IPath baseFolder)
	{
		// Example: target /p/src/a/img.png with base /p/src/b/c shares 2 segments. That gives
		// depth 2 and "../../a/img.png".
		int matchCount = target.matchingFirstSegments(baseFolder);
		// The device ("C:") is cleared so it cannot appear in the middle of the relative result.
		IPath targetRest = target.removeFirstSegments(matchCount).setDevice(null);
		int depth = baseFolder.segmentCount() - matchCount;
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < depth; i++)
			result.append("../"); //$NON-NLS-1$
		// makeRelative drops the leading '/' that the remaining path still carries.
		result.append(targetRest.makeRelative().toString());
		return result.toString();
	}

	/**
	 * @return true if the class is the base class or derives from it (or implements it) in
	 *         the active code model project
	 */
	public static boolean isDerivedFrom(String className, String baseClass)
	{
		return MXMLQueries.isDerivedFrom(className, baseClass, EditorUtility.getActiveCodeModelProject(true));
	}
}
