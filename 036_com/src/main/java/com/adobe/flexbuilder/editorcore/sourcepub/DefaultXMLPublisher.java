/*
 * Copies an XML source file into a target folder under its own name, reading and writing in the
 * file's charset and putting a fixed comment line ahead of the copied content. The output path
 * equals the source path.
 */
package com.adobe.flexbuilder.editorcore.sourcepub;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class DefaultXMLPublisher implements ISourcePublisher
	{
		public IPath getOutputPath(IPath sourcePath)
		{
			return sourcePath; 
		}
	
		public boolean publishSource(IFile sourceFile, IPath targetFolder, int depth) throws IOException, CoreException
		{
			boolean result = true;
			// The target keeps the source's last segment, so a source named a.mxml lands at
			// targetFolder/a.mxml.
			IPath targetFile = targetFolder.append(sourceFile.getFullPath().lastSegment());
			
			OutputStreamWriter out = null;
			InputStreamReader in = null;
			try
			{
				String charset = sourceFile.getCharset();
				in = new InputStreamReader(new FileInputStream(sourceFile.getLocation().toFile()), charset);
				// The same charset is used for reading and writing, so characters are copied
				// without being converted to another encoding.
				out = new OutputStreamWriter(new FileOutputStream(targetFile.toFile()), charset);
				// now write the content
				out.write("<!-- saved from url=(0014)about:internet -->\n");
				char[] buf = new char[8192];
				
				int len;				
				
				// The read call returns -1 at end of input, which ends the loop.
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
			// The result is never changed, so the method either returns true or throws.
			return result;
		}
	}
