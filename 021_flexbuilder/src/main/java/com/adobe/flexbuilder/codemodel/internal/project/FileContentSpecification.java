package com.adobe.flexbuilder.codemodel.internal.project;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.StringReader;

/**
 * FileContentSpecification provides a file specification whose contents
 * are given as a string rather than read from disk.
 */

public class FileContentSpecification extends BaseFileSpecification
{
	protected String fContents;
	
	/**
	 * contents is returned by every reader in place of the data on disk. A null value makes
	 * createReader throw from StringReader.
	 */
	public FileContentSpecification(String contents, String path)
	{
		super(path);
		
		fContents = contents;
	}

	/**
	 * Returns a reader on the contents of this file.
	 * @return a reader on the contents of this file.
	 */
	public Reader createReader() throws FileNotFoundException
	{
		return new StringReader(fContents);
	}
    
    /**
     * Return when file has most recently been modified. Implementations should use the
     * most recent known modified time, possibly from an IDocument or any other source.
     * @return number of milliseconds since January 1, 1970, 00:00:00 GMT
     * @see java.io.File#lastModified()
     */
    public long getLastModified()
    {
        // Reports one millisecond later than the base time, so in-memory contents count as newer
        // than the file on disk with the same timestamp.
        return super.getLastModified() + 1;
    }
}
