package com.adobe.flexide.mxml.core.utils;

import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FileUtils
{
	private static final String TMPDIR_PROPERTY = "java.io.tmpdir"; //$NON-NLS-1$
	
	/**
	 * Creates a temporary folder (guaranteed not to exist) with the passed base name. A
	 * Unique id will be appended to the base name to create the temp folder.
	 * <p>
	 * The created temporary folder will be in the system temp folder.
	 * @return the full path to the created temporary folder.
	 */	
	public static IPath createTempFolder(String tmpFolderBaseName)
	{
		File tempFolder = null;
		
		IPath tempFolderPath = new Path(System.getProperty(TMPDIR_PROPERTY));
		
		long iterationCount = Calendar.getInstance().getTimeInMillis();
		
		// The suffix is the current time in milliseconds, e.g. base "mxml" gives
		// "mxml1700000000000"; a null base name becomes "null" through String.valueOf.
		tempFolderPath = tempFolderPath.append(new StringBuilder(String.valueOf(tmpFolderBaseName)).append(String.format("%d", iterationCount++)).toString()); //$NON-NLS-1$

		
		tempFolder = new File(tempFolderPath.toString());
		
		// Increment iteration count until the temp folder does not exist.
		while(tempFolder.exists())
		{
			// Only the last segment is swapped, so each retry stays directly under the system temp
			// folder with the next counter value.
			tempFolderPath = tempFolderPath.removeLastSegments(1);
			tempFolderPath = tempFolderPath.append(new StringBuilder(String.valueOf(tmpFolderBaseName)).append(String.format("%d", iterationCount++)).toString()); //$NON-NLS-1$
			tempFolder = new File(tempFolderPath.toString());
		}
		
		// The existence check and mkdirs are separate steps, so another process could create the
		// same folder in between; the mkdirs result is not checked.
		tempFolder.mkdirs();
		
		return tempFolderPath;
	}
	
	/**
	 * Deletes a previously created temp folder recursively.
	 */
	public static void cleanupTempFolder(final IPath tmpFolderPath)
	{
		if(tmpFolderPath != null)
		{
			IPath systemTmpDirPath = new Path(System.getProperty(TMPDIR_PROPERTY));
			// Deletion is limited to paths under java.io.tmpdir so a wrong argument cannot wipe an
			// arbitrary folder; a null path is ignored.
			if(systemTmpDirPath.isPrefixOf(tmpFolderPath))
			{
				deleteFolderRecursively(new File(tmpFolderPath.toString()));
			}
			else
			{
				GlobalLog.log("cleanupTempFolder: not deleting temp folder because path " + tmpFolderPath.toString() + " does not appear to be inside system temp folder " + systemTmpDirPath.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				assert false;
			}
		}
	}

	/**
	 * Recursively deletes a folder and all its contents.
	 */
	public static void deleteFolderRecursively(File file)
	{
		if(file.exists())
		{
			// listFiles returns null for a path that exists but cannot be listed, which would
			// throw here.
			for(File childFile : file.listFiles())
			{
				if(childFile.isFile())
				{
					if(!childFile.delete())
					{
						GlobalLog.log("deleteFolderRecursively: couldn't delete file " + childFile.getAbsolutePath()); //$NON-NLS-1$
					}
				}
				else
				{
					deleteFolderRecursively(childFile);
				}
			}
			// The folder itself goes last, because a directory can only be deleted once it is
			// empty; failures are logged, not thrown.
			if(!file.delete())
			{
				GlobalLog.log("deleteFolderRecursively: couldn't delete folder " + file.getAbsolutePath()); //$NON-NLS-1$
			}
		}
	}
  
    public static void writeStringToFile( String text, IPath path ) throws IOException
    {
    	File fileToWrite = path.toFile();
    	if( fileToWrite.exists() )
    	{
    		// Deleting and recreating replaces the old contents entirely; the result of delete and
    		// createNewFile is not checked.
    		fileToWrite.delete();
    	}
    	fileToWrite.createNewFile();
    	
    	// Write the contents
        OutputStreamWriter writer = new OutputStreamWriter( new FileOutputStream(fileToWrite), "UTF8" ); //$NON-NLS-1$
        
        try
        {
            writer.write( text );
            writer.flush();
        }
        finally
        {
            // Closing in finally releases the file handle even when writing throws.
            writer.close();
        }
    }
    
	/**
	 * Creates a unique file name using the given trunk and extension, as well as the location
	 */
	public static IPath createUniqueFilePath(IPath location, String trunk, String extension)
	{
		int uniqueId = 1;

		// The first candidate has no number; collisions then try trunk1, trunk2 and so on, e.g.
		// "Skin.mxml", "Skin1.mxml".
		IPath path = location.append(trunk).addFileExtension( extension );
		
		while( path.toFile().exists() )
		{
			StringBuilder builder = new StringBuilder();
			builder.append( trunk );			
			builder.append( Integer.toString( uniqueId++ ) );
			
			path = location.append( builder.toString() ).addFileExtension( extension );
		}
			
		return path;		
	}   
	
	/**
	 * Writes a copy of the file's contents below the given root folder.
	 * @param file
	 * @param root
	 */
	public static void saveACopy(IFile file, String root)
	{
		String str1 = root + file.getFullPath().removeLastSegments(1).toOSString();
		String str2 = str1 + "/" + file.getFullPath().lastSegment();
		
		// Every "/src" in the path is removed so the copy mirrors the project layout without its
		// source folder.
		str1 = str1.replaceAll("\\/src", "");
		str2 = str2.replaceAll("\\/src", "");
		
		File folder = new File(str1);
		if(!folder.exists())
		{
			folder.mkdirs();
		}
		
		try
		{
			FileWriter writer = new java.io.FileWriter(new java.io.File(str2));
			writer.write(ModelUtils.readInputStream(file.getContents(), str2) );
			writer.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		System.out.format("created %s\n", str2);
	}
}
