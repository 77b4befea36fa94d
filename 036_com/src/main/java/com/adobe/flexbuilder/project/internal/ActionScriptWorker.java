package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.IMutableActionScriptWorker;

import org.eclipse.core.runtime.IPath;

/**
 * Holds a source path and an embed flag; name and package are stored only when set and are
 * otherwise derived from the source path on each call.
 */
public class ActionScriptWorker implements IMutableActionScriptWorker
{

	// Required variables for the class.
	private IPath sourcePath;
	private boolean embed;
	// optional properties
	private String name;
	private String packageName;

	public ActionScriptWorker(IPath sourcePath, boolean embed)
	{
		this.sourcePath = sourcePath;
		this.embed = embed;
	}

	@Override
	public IPath getSourcePath()
	{
		return this.sourcePath;
	}

	@Override
	public void setSourcePath(IPath sourcePath)
	{
		this.sourcePath = sourcePath;
	}

	@Override
	public boolean isEmbed()
	{
		return this.embed;
	}

	@Override
	public void setEmbed(boolean embed)
	{
		this.embed = embed;
	}

	@Override
	public String getName()
	{
		// Returns null when neither a name nor a source path is set.
		String result = this.name;

		// If the name has not been set then we need to extract it from the
		// source path.
		if (result == null && this.sourcePath != null)
		{
			// Get the last path segment.
			String lastSegment = this.sourcePath.lastSegment();

			// Strip off the extension from the name.
			if (lastSegment != null)
			{
				// Cuts at the first dot, so "Main.worker.as" yields "Main"; a segment with no dot
				// is returned whole.
				int dotIndex = lastSegment.indexOf("."); //$NON-NLS-1$
				result = dotIndex >= 0 ? lastSegment.substring(0, dotIndex) : lastSegment;
			}
		}
		return result;
	}

	@Override
	public void setname(String IName)
	{
		this.name = IName;		
	}
	
	@Override
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	@Override
	public String getPackageName()
	{
		String result = this.packageName;

		// If the package hasn't been set but the source path has, the package
		// is derived from the source path.
		if (result == null && this.sourcePath != null)
		{
			// Retrieve the path without the name of the file.
			IPath packagePathSegment = this.sourcePath.removeLastSegments(1);
			// Remove the first segment of the path. We need to do this because
			// the first segment will always be the root source
			// directory.
			// What remains after this step will be the package.
			packagePathSegment = packagePathSegment.removeFirstSegments(1);
			// Remove the trailing separator.
			packagePathSegment = packagePathSegment.removeTrailingSeparator();
			// Replace all windows separators.
			String replaceString = packagePathSegment.toOSString().replace("\\", "."); //$NON-NLS-1$ //$NON-NLS-2$
			// Replace any Mac or //Unix-based separators.
			replaceString = replaceString.replace("/", "."); //$NON-NLS-1$ //$NON-NLS-2$

			// Assign the value to the return value.
			result = replaceString;
		}
		// If neither the package nor the source path is set, the worker is
		// within the default package, indicated by an empty string.
		else if (result == null)
		{
			result = ""; //$NON-NLS-1$
		}

		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj != null && obj instanceof IActionScriptWorker)
		{
			IActionScriptWorker worker = (IActionScriptWorker)obj;
			// Equality uses only source path and embed flag, so workers differing in name or
			// package compare equal; a null source path here throws.
			if(this.getSourcePath().equals(worker.getSourcePath()) && (this.isEmbed() == worker.isEmbed()))
			    return true;
		}
		return false;
	}
	
	@Override
	public ActionScriptWorker clone()
	{
		// The copy keeps only path and embed flag; an explicitly set name or package is not
		// carried over.
		return new ActionScriptWorker(getSourcePath(),isEmbed()); 
	}
	
	@Override
	public String toString()
	{
		return getSourcePath().toOSString();
	}
}
