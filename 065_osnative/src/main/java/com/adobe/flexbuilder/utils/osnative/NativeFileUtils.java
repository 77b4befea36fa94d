package com.adobe.flexbuilder.utils.osnative;

import com.apple.eio.FileManager;

import java.io.IOException;

public class NativeFileUtils
{

	/**
	 * Get the Mac file creator type
	 * 
	 * @param filename
	 * @return the Mac file creator type
	 * @throws IOException
	 */
	public static int getCreatorType( String filename ) throws IOException
	{
		// Throws IOException if the file's creator cannot be read.
		return FileManager.getFileCreator ( filename );
	}

	/**
	 * Get the Mac file type
	 * 
	 * @param filename
	 * @return  the Mac file type
	 * @throws IOException
	 */
	public static int getFileType( String filename ) throws IOException
	{
		return FileManager.getFileType ( filename );
	}
    /**
     * Convert a string to a Mac four-character code
     */
    public static int stringCodeToInt(String code)
    {
        // Turns a four-character code string into the matching int.
        return FileManager.OSTypeToInt(code);
    }

}
