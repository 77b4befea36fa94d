package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;

import java.io.FileNotFoundException;
import java.io.Reader;

/**
 * IFileSpecification provides access to a file's contents, whether it
 * be on disk, loaded into an editor, or some other means.  The Code Model
 * queries this interface in order to find out everything that it needs to
 * know about the contents of a file.
 */

public interface IFileSpecification
{
    /**
     * Gets the path that this specification refers to.  The meaning of this
     * path should be described by the implementation of this interface.
     * @return the path that this specification refers to.
     */
    public String getPath();
    
	/**
	 * Returns a reader on the contents of this file.
	 * @return a reader on the contents of this file.
	 */
    public Reader createReader() throws FileNotFoundException;
    
    /**
     * Return when file has most recently been modified. Implementations should use the
     * most recent known modified time, possibly from an IDocument or any other source.
     * @return number of milliseconds since January 1, 1970, 00:00:00 GMT
     * @see java.io.File#lastModified()
     */
    public long getLastModified();
    
    /**
     * Finds the unit node for this file in the given project. shouldCreate presumably asks for the
     * node to be created when it is absent.
     */
    public ProjectUnitNode getProjectUnitForFile(BaseProject project, boolean shouldCreate);
    
    /**
     * Returns whether or not the actual file is open or being edited.
     * @return whether or not the actual file is open or being edited.
     */
    public boolean isOpen();
}
