/*
 * Describes one source or library root of a project as a type code, an absolute path and its
 * class-path entry. It tests and strips that root from file paths and builds type-prefixed strings
 * for keys and cache file names.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.project.IClassPathEntry;

import org.eclipse.core.runtime.IPath;

public class ProjectSource
{
	public static final int TYPE_SOURCE = 1;
	public static final int TYPE_LIBRARY = 2;
	
	private int fType;
	private IPath fPath;
	private IClassPathEntry fEntry;
	
	public ProjectSource(int type, IPath path, IClassPathEntry entry)
	{
		fType = type;
		fPath = path;
		fEntry = entry;
	}
	
	public int getType()
	{
		return fType;
	}
	
	public IPath getPath()
	{
		return fPath;
	}
	
	public IClassPathEntry getEntry()
	{
		return fEntry;
	}
	
	/**
	 * IPath.isPrefixOf compares whole segments, so /a/src contains /a/src/x/Y.as but not
	 * /a/srcOther/Y.as.
	 */
	public boolean containsPath(IPath absolutePath)
	{
		return fPath.isPrefixOf(absolutePath);
	}
	
	public IPath getRelativePath(IPath absolutePath)
	{
		// Strips the shared leading segments: root /a/src and /a/src/x/Y.as give x/Y.as.
		return absolutePath.removeFirstSegments(fPath.matchingFirstSegments(absolutePath));
	}
	
	private String getTypeString()
	{
		switch (fType)
		{
			case TYPE_SOURCE:
				return "source";
			case TYPE_LIBRARY:
				return "library";
			default:
				return "";
		}
	}
	
	/**
	 * For example, "source_" plus the root's OS path. An unknown type or null path gives an empty
	 * string.
	 */
	public String getKey()
	{
		if (fPath != null)
		{
			switch (fType)
			{
				case TYPE_SOURCE:
				case TYPE_LIBRARY:
					return new StringBuffer(getTypeString()).append("_").append(getPath().toOSString()).toString();
				default:
					break;
			}
		}
		return "";
	}
	
	public String getCacheFileBase()
	{
		if (fPath != null)
		{
			String lastSegment = fPath.lastSegment();
			// Uses only the last segment, so roots ending in the same folder name share a base; an
			// unknown type gives a leading underscore.
			return new StringBuffer(getTypeString()).append("_").append(lastSegment).append("_").toString();
		}
		return null;
	}
}
