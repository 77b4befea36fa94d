/*
 * Turns one workspace source file into an output file under a target folder.
 */
package com.adobe.flexbuilder.editors.common.sourcepub;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface ISourcePublisher
{
	public IPath getOutputPath(IPath sourcePath);
	/**
	 * The depth is the number of directory levels below the publish root; AbstractSourcePublisher
	 * prefixes that many "../" to its stylesheet link.
	 */
	public boolean publishSource(IFile sourceFile, IPath targetFolder, int depth)
			throws IOException, CoreException;
}
