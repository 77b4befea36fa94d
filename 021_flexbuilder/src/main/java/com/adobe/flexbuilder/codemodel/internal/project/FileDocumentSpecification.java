package com.adobe.flexbuilder.codemodel.internal.project;

import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.StringReader;

import org.eclipse.jface.text.IDocument;

/**
 * FileDocumentSpecification provides a file specification whose contents
 * are taken from an IDocument.
 */

public class FileDocumentSpecification extends BaseFileSpecification
{
	protected IDocument fDocument;
	protected String fContent;
	
	public FileDocumentSpecification(String path, IDocument document)
	{
		super(path);
		
		fDocument = document;
		fContent = null;
	}

	/**
	 * Returns a reader on the contents of this file.
	 * @return a reader on the contents of this file.
	 */
	public Reader createReader() throws FileNotFoundException
	{
		return new StringReader(getContent());
	}
	
	/**
	 * Returns the current text content of the document.
	 * @return the current text content of the document.
	 */
	public String getContent()
	{
	    // The text is read from the document on each call, so each reader sees the current editor
	    // contents, not a snapshot taken at construction.
	    fContent = fDocument.get();
	    return fContent;
	}
	
    public IDocument getDocument()
    {
        return fDocument;
    }
    
    /**
     * Return when file has most recently been modified. Implementations should use the
     * most recent known modified time, possibly from an IDocument or any other source.
     * @return number of milliseconds since January 1, 1970, 00:00:00 GMT
     * @see java.io.File#lastModified()
     */
    public long getLastModified()
    {
        // Reports one millisecond later than the base time, so document contents are treated as
        // newer than the file on disk.
        return super.getLastModified() + 1;
    }
}
