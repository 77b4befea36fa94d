package com.adobe.flexbuilder.editorcore.sourcepub;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Publishes an image (or any binary file) of the source as it is: the file is copied into
 * the target folder under its own name.
 */
public class DefaultImagePublisher implements ISourcePublisher, com.adobe.flexbuilder.editors.common.sourcepub.ISourcePublisher
	{
		public IPath getOutputPath(IPath sourcePath)
		{
			// Binary files keep their name and place, so the output path is the source path.
			return sourcePath; 
		}
	
		public boolean publishSource(IFile sourceFile, IPath targetFolder, int depth) throws IOException, CoreException
		{
			// Only the file name is kept, so the file lands directly in targetFolder. An existing
			// file of that name is overwritten.
			IPath targetFile = targetFolder.append(sourceFile.getFullPath().lastSegment());
			
			InputStream in = null;
			OutputStream out = null;
			try
			{
				in = new FileInputStream(sourceFile.getLocation().toFile());
				out = new FileOutputStream(targetFile.toFile());
				byte[] buf = new byte[8192];
				int len;
				// read returns -1 at the end of the stream, which ends the loop.
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
			}
			finally
			{
				if(in != null)
					in.close();

				if(out != null)
					out.close();				
			}
			// Always true. Failures surface only as exceptions.
			return true;
		}
	}
