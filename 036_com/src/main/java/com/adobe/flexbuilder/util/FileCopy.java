package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.nativelibs.NativeImporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class FileCopy {

	private IPath source;
	private IPath dest;
	protected IOverwriteResourceHandler overwriteHandler;
	protected FileFilter filter = null;
	

	public FileCopy(IPath source, IPath dest)
	{
		this.source = source;
		this.dest = dest;
	}
	
	public FileCopy(IPath source, IPath dest, IOverwriteResourceHandler overwriteHandler)
	{
		this.source = source;
		this.dest = dest;
		this.overwriteHandler = overwriteHandler;
	}

	public FileCopy(IPath source, IPath dest, IOverwriteResourceHandler overwriteHandler, FileFilter filter)
	{
		this.source = source;
		this.dest = dest;
		this.overwriteHandler = overwriteHandler;
		this.filter = filter;
	}
	
	public List<IPath> run() throws CoreException
	{
	    OutputStream writer=null;
	    InputStream reader=null;
	    List<IPath> ret = new ArrayList<IPath>();
	    
	    try
	    {
	    	List<File> files = new ArrayList<File>();
	    	listFilesRecursively(source.toFile(), files);
	    	for(File tmFile : files)
	    	{
				// Assumes each absolute file path starts with the portable form of source, so
				// stripping that prefix leaves the relative path; e.g. "/a/src" plus
				// "/a/src/x/y.txt" gives "/x/y.txt".
				String tmRelFilePath = tmFile.getAbsolutePath().substring(source.toPortableString().length());
	    		IPath destFile = dest.append(tmRelFilePath);
	    		
	    		// check filter
				if(filter != null && ! filter.accept(destFile.toFile()))
					continue;
				
	    		if(tmFile.isDirectory())
	    		{
	    			if(!destFile.toFile().exists())
    					destFile.toFile().mkdirs();					
	    		}
		    	else
	    		{
					IPath destFolder = destFile.removeLastSegments(1);
			        File destFolderF = new File(destFolder.toPortableString());
			        if (!destFolderF.exists())
			        	destFolderF.mkdirs();        	

				    // An existing file is overwritten unless a handler is set and refuses. With no
				    // handler it is always overwritten.
				    if (destFile.toFile().exists() && overwriteHandler != null && !overwriteHandler.canOverwriteFile(destFile))
				        continue;
				    
				    writer = new FileOutputStream(destFile.toPortableString());
					reader = new FileInputStream(tmFile);
				   
				    byte buff[] = new byte[1024];
					int len = 0;
					while( (len = reader.read(buff, 0, 1024)) != -1)
					{
						writer.write(buff, 0, len);
					}
					// Streams are closed per file so descriptors don't pile up. The finally block
					// closes the last pair again if a copy fails partway.
					writer.close();
					reader.close();
					
					ret.add(destFile);
					
				}
			}
		    return ret; 
	    }
	    catch(IOException e)
	    {
	        throw FlexProjectCore.createCoreException(Messages.getString("FileCopy.ErrorCopyFiles"), e); //$NON-NLS-1$
	    }
	    finally
	    {
	    	try
	    	{
	        if (writer != null)
                writer.close();
            if (reader != null)
                reader.close();
	        }
			catch(IOException e)
			{
				// A failure while closing is rethrown unchecked and replaces any CoreException
				// already in flight.
				throw new RuntimeException(e);
			}
	    }
	    
	}
	
	/**
	 * Copy a source file to a folder. The file name will remain the same.
	 * 
	 * @param sourceFile The source file
	 * @param destFolder The destination folder. Usually this doesn't exist yet.
	 * @throws IOException
	 */
	static public void copyFileToFolder(IPath sourceFile, IPath destFolder) throws IOException
	{
	    copyFileToFile(sourceFile, destFolder.append(sourceFile.lastSegment()));
	}
	
	/**
	 * Copy a source file to a destination file
	 * 
	 * @param sourceFile
	 * @param destFile
	 * @throws IOException
	 */
	static public void copyFileToFile(IPath sourceFile, IPath destFile) throws IOException
	{
	    InputStream reader=null;
	    try
	    {
		    reader = new BufferedInputStream(new FileInputStream(sourceFile.toFile()));
		    copyFileToFile(reader, destFile);
	    }
	    finally
	    {
	    	if (reader!=null) reader.close();
	    }
	}	
	
	/**
	 * Copy from an InputStream to a destination file
	 * 
	 * @param reader
	 * @param destFile
	 * @throws IOException
	 */
	static public void copyFileToFile(InputStream reader, IPath destFile) throws IOException
	{
	    OutputStream writer=null;
	    try
	    {        
            File destFolderF = new File(destFile.removeLastSegments(1).toPortableString());
            if (!destFolderF.exists())
            	destFolderF.mkdirs();        	
    	
			writer = new FileOutputStream(destFile.toPortableString());
		    byte buff[] = new byte[1024];
			int len = 0;
			while( (len = reader.read(buff, 0, 1024)) != -1)
			{
				writer.write(buff, 0, len);
			}
	    }
        finally
        {
            if (writer != null)
                writer.close();
        }	    
	}
	
	/**
	 * Find out if a string contains any surrogate characters in it.
	 * @param str The string
	 * @return true iff there is a surrogate
	 */
	private static boolean containsSurrogates(String str)
	{
	    for (int i = 0; i < str.length(); i++)
	    {
	        char c = str.charAt(i);
	        if (Character.isHighSurrogate(c) || Character.isLowSurrogate(c))
	            return true;
	    }
	    return false;
	}
	
	/**
	 * Copy source file to destination. If there is a surrogate character, use native CopyFileTo() when
	 * OS is Mac.
	 * 
	 * @param srcPath Source file
	 * @param destPath Destination
	 * @throws IOException
	 */
    static public void safeCopyFileToFile(IPath srcPath, IPath destPath) throws IOException
    {
        String srcString = srcPath.makeAbsolute().toString();
        String destString = destPath.makeAbsolute().toString();
        // Only on macOS, and only for paths that contain UTF-16 surrogate halves, is the copy done
        // natively. Any nonzero result becomes an IOException with no message.
        if (Platform.getOS().equals(Platform.OS_MACOSX) && (containsSurrogates(srcString) || containsSurrogates(destString)))
        {
            int result = NativeImporter.CopyFileTo(srcString, destString, false);
            if (result != 0)
                throw new IOException();
        }
        else
        	copyFileToFile(srcPath, destPath);
    }

	public static void listFilesRecursively(File source, List<File> files)
	{
		// listFiles returns null when source isn't a readable directory, which makes the loop
		// throw NullPointerException.
		File[] fileList = source.listFiles();
		for(int i=0; i<fileList.length; i++)
		{
			// Lists in pre-order, so each directory comes before its contents; run() relies on
			// that to create folders before writing files into them.
			files.add(fileList[i]);
			if(fileList[i].isDirectory())
				listFilesRecursively(fileList[i], files);				
		}
	}
	
	/**
	 * Copies the source file to the destination file.
	 *  
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	static public void copyFile(File in, File out) throws Exception 
	{
	    FileInputStream fis  = new FileInputStream(in);
	    FileOutputStream fos = new FileOutputStream(out);
	    try {
	        byte[] buf = new byte[1024];
	        int i = 0;
	        while((i=fis.read(buf))!=-1) {
	            fos.write(buf, 0, i);
	        }
	    } 
	    catch (Exception e) {
	        throw e;
	    }
	    finally {
	        if (fis != null) fis.close();
	        if (fos != null) fos.close();
	    }
	}

	/**
	 * Collects all files and directories within a referenced directory;
	 * nothing is copied yet.
	 * 
	 * @param sourceDirectory
	 * @param destDirectory
	 */
	static public void copyFilesRecursively(File sourceDirectory, File destDirectory)
	{
    	// The list is built and then dropped, so nothing reaches destDirectory.
    	List<File> files = new ArrayList<File>();
    	listFilesRecursively(sourceDirectory, files);
	}
}
