package com.adobe.flexbuilder.codemodel.internal.project;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * FileSpecification provides a representation of a file on disk that the
 * Code Model can use to query its contents.  The file is specified
 * using a file path string.
 */

public class FileSpecification extends BaseFileSpecification
{
	public FileSpecification(String path)
	{
		super(path);
	}

	/**
	 * Returns a reader on the contents of this file, read as UTF-8.
	 * @return a reader on the contents of this file.
	 */
	public Reader createReader() throws FileNotFoundException
	{
        // Throws FileNotFoundException when the file is missing. The stream is owned and closed
        // through the returned reader.
        FileInputStream fis = new FileInputStream(getFileHandle());
        InputStreamReader in = null;
        try 
        {    
               in = new InputStreamReader (fis, "UTF-8");
        } 
        catch (UnsupportedEncodingException e) 
        {
               // UTF-8 is always supported by the JVM, so this branch does not run in practice; if
               // it did, in would stay null.
               e.printStackTrace();
        }
        return new BufferedReader(in);
	}
}
