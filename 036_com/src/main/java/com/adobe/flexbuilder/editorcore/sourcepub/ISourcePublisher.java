package com.adobe.flexbuilder.editorcore.sourcepub;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 *   Interface for publishing a document to a HTML page.
 * 
 */
public interface ISourcePublisher {

	/**
	 * The stylesheet name that published pages link to relative to the output root, via depth
	 * "../" segments.
	 */
	public static final String FILENAME_STYLESHEET = "SourceStyles.css";
	
	
	/**
	 * Get the path, with filename, of the output document given the
	 * input document's path (containing filename).
	 * @param sourcePath must be a full path including filename
	 * @return the full path containing filename of the destination of
	 * the published version of the original document
	 */
	public IPath getOutputPath(IPath sourcePath);
	
	
	/**
	 * Publish the source file to a HTML page.
	 * 
	 * @param sourceFile the file to be published
	 * @param targetFolder the folder the published HTML page is written to
	 * @param depth the number of folders between the file's location and the root of
	 * the project's target folder. It is used to create the path from the HTML
	 * file to the SourceStyles.css file
	 * 
	 * @return whether or not the publication was successful
	 * @throws IOException
	 */
	public boolean publishSource(IFile sourceFile, IPath targetFolder, int depth)
		throws IOException, CoreException;
}
