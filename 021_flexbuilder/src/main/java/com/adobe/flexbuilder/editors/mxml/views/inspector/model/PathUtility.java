package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/////////////////////////////////////////////////////////////////
//
// PathUtility
//
// Purpose:
//
// 	Provide an utility functions that converts a file on the disk, specified by an absolute path, into a
// canonical URL format file locator that will be used for StylePropertyValue.
//
/////////////////////////////////////////////////////////////////


public class PathUtility
{	
	/* The returned file locator obeys the following rules:
	 * if the file is within the current IActionScriptProject, it will be returned
	 * as a path relative to the project's main application.
	 * 
	 * Otherwise, it will be returned as a "file:///drive|[filepath]" form, for
	 * example:
	 * 		file:///c|/foo/bar/baz.swf
	 * 
	 * If the file is in a different drive, the drive locator will be used in its place:
	 * 		file:///e|/bar/baz/foo.swf
	 * 
	 * inAbsoluteFilePath: must be the full path of the file in the file system.
	 */	
	static public String getCanonicalFileLocator(	String 				inAbsoluteFilePath, 
													IActionScriptProject	project,
													IProjectSpecification	spec )
	{
		// The project must have a main application; its location is the base for relative paths.
		return getCanonicalFileLocator(inAbsoluteFilePath, spec, project.getMainApplication().getLocation());
	}
	
	/* The returned file locator obeys the following rules:
	 * if the file is within the project of the given specification, it will be returned
	 * as a path relative to editorPath.
	 * 
	 * Otherwise, it will be returned as a "file:///drive|[filepath]" form, for
	 * example:
	 * 		file:///c|/foo/bar/baz.swf
	 * 
	 * If the file is in a different drive, the drive locator will be used in its place:
	 * 		file:///e|/bar/baz/foo.swf
	 * 
	 * inAbsoluteFilePath: must be the full path of the file in the file system.
	 */	
	static public String getCanonicalFileLocator(	String 					inAbsoluteFilePath, 
													IProjectSpecification	spec, 
													IPath					editorPath )
	{
		// Must be an absolute file system path.
		IPath 			absPath 					= new Path(inAbsoluteFilePath);		
		IPath			projRelPath					= spec.getRelativePath(absPath, false, true);
		
		// A path inside the project becomes relative to editorPath; an empty or null relative path
		// counts as outside.
		if( (projRelPath != null) && !projRelPath.isEmpty() )
		{
			// The path is relative to the current project, create the inter-package
			// relative path in URI format.
			return makePathRelativeTo(projRelPath, editorPath, spec);
		}
		else
		{
			// The path is outside of the current project. Use an absolute path,
			// with the file: scheme:
			String canonical = absPath.toString();
			
			if(Platform.getOS().equals("win32"))
			{
				//For win32 file path, the cononical form will be something like file:///c|/foo/bar/baz.swf
				canonical = canonical.replace(':', '|');
			}

			return new StringBuffer("file:///").append(canonical).toString();
		}
	}

	/**
	 * Both paths are made project relative first so their shared leading folders can be dropped.
	 */
	private static String makePathRelativeTo(	IPath	inTargetProjRelPath,
												IPath	inBaseAbsPath,
												IProjectSpecification spec )
	{
		IPath baseProjRelPath = spec.getRelativePath(inBaseAbsPath, false, true);

		// count the leading segments both paths have in common
		int matchCount = inTargetProjRelPath.matchingFirstSegments(baseProjRelPath);

		// make sure both paths have been truncated to the same common path
		IPath targetTruncPath = inTargetProjRelPath.removeFirstSegments(matchCount);
		IPath baseTruncPath = baseProjRelPath.removeFirstSegments(matchCount);	
		
		// Equal after truncation means the same file, so the file name alone is enough.
		if(targetTruncPath.equals(baseTruncPath))
		{
			return inTargetProjRelPath.lastSegment();
		}
		else if( (targetTruncPath.segmentCount() == 1) && (baseTruncPath.segmentCount() == 1) )
		{
			// the target path and the base path are in the same folder
			return targetTruncPath.segment(0);
		}
		else
		{
			// climb out of each remaining base folder before descending to the target
			String parentFolders = new String(""); //$NON-NLS-1$
			// The last base segment is the file itself, so climb only its folders. E.g. base
			// "a/b/main.mxml" and target "c/x.swf" give depth 2 and "../../c/x.swf".
			int depth = baseTruncPath.segmentCount() - 1;
			
			for(int i = 0; i < depth; i++)
			{
				parentFolders = new StringBuffer(String.valueOf(parentFolders)).append("../").toString(); //$NON-NLS-1$
			}
		
			// The device is cleared so a drive letter does not appear in the relative path.
			return new StringBuffer(String.valueOf(parentFolders)).append(targetTruncPath.setDevice(null).toString()).toString();
		}
	}

}
