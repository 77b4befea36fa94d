package com.adobe.flexbuilder.project.ui.utils.ANE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Expands zip archives (such as native extension files) into folders.
 */
public class ZipFileUtil
{
	/**
	 * Writes every entry of the archive under the folder, keeping the archive's folder structure.
	 */
	public static void unzipFileIntoDirectory(ZipFile zipFile, File dir) throws IOException
	{
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements())
		{
			ZipEntry entry = entries.nextElement();
			File target = new File(dir, entry.getName());
			String base = dir.getCanonicalPath();
			String path = target.getCanonicalPath();
			if (!path.equals(base) && !path.startsWith(base + File.separator))
			{
				throw new IOException("Archive entry lies outside the target folder: " + entry.getName());
			}
			if (entry.isDirectory())
			{
				target.mkdirs();
				continue;
			}
			target.getParentFile().mkdirs();
			InputStream in = zipFile.getInputStream(entry);
			try
			{
				OutputStream out = new FileOutputStream(target);
				try
				{
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0)
					{
						out.write(buffer, 0, n);
					}
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				in.close();
			}
		}
	}
}
