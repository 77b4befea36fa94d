package com.adobe.flexbuilder.codemodel.internal.swc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CachedSwcInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/***************************************************************************
	 * Members
	 ***************************************************************************/
	protected IPath fPath;
	protected long fModTime;
	protected IPath[] fDecompressedSwfs;
	protected IPath[] fDecompressedIcons;
	protected IPath fCacheLocation;
	
	/***************************************************************************
	 * Startup
	 ***************************************************************************/
	public CachedSwcInfo(IPath path, long modTime, IPath cacheLocation)
	{
		fPath = path;
		fModTime = modTime;
		fCacheLocation = cacheLocation;
		decompressSwfsAndIconsFromSwc();
	}

	/***************************************************************************
	 * Public Inspectors
	 ***************************************************************************/
	
	/**
	 * @return the array of paths to decompressed swfs we've saved to disk in
	 *         the Eclipse state location
	 */
	public IPath[] getDecompressedSwfs()
	{
		return fDecompressedSwfs;
	}

	/***************************************************************************
	 * Protected Inspectors
	 ***************************************************************************/
	protected long getModTime()
	{
		return fModTime;
	}
	
	/***************************************************************************
	 * Privates
	 ***************************************************************************/

	/**
	 * Populates two arrays of path: 1st with paths to swfs in the swc and 2nd
	 * with paths to the png, gif and jpg icons in the swc
	 */
	private void decompressSwfsAndIconsFromSwc()
	{
		ArrayList decompressedSwfs = new ArrayList();
		ArrayList decompressedIcons = new ArrayList();

		ZipInputStream zin = null;
		try
		{
			// A missing swc yields empty arrays rather than an exception, so the constructor
			// always completes.
			FileInputStream fin = new FileInputStream(fPath.toString());
			zin = new ZipInputStream(new BufferedInputStream(fin));
			ZipEntry entry;

			// Swfs in framework.swc and charts.swc are not decompressed.
			String fileName = fPath.segment(fPath.segmentCount()-1);
			while ((entry = zin.getNextEntry()) != null)
			{
				String entryName = entry.getName();
				// Matching uses lastIndexOf, so ".swf" anywhere in the entry name counts, not only
				// as the suffix; an entry both a swf and in framework.swc or charts.swc falls
				// through to the icon test.
				if (entryName.lastIndexOf(".swf") != -1
						&& fileName.compareToIgnoreCase("framework.swc")!=0 && fileName.compareToIgnoreCase("charts.swc")!=0)
				{
					decompressElement(decompressedSwfs, zin, entryName);
				}
				else if ((entryName.lastIndexOf(".png") != -1)
						|| (entryName.lastIndexOf(".gif") != -1)
						|| (entryName.lastIndexOf(".jpg") != -1))
					decompressElement(decompressedIcons, zin, entryName);
			}

			zin.close();
		}
		catch (FileNotFoundException fnfe)
		{
			// ignore
		}
		catch (IOException ioe)
		{
			// ignore
		}
		catch (SecurityException se)
		{
			// ignore
		}

		// Any I/O or security failure is swallowed, so both arrays keep whatever was extracted
		// before the failure and are never null, possibly empty.
		fDecompressedSwfs = (IPath[])decompressedSwfs.toArray(new IPath[0]);
		fDecompressedIcons = (IPath[])decompressedIcons.toArray(new IPath[0]);
	}

	private void decompressElement(ArrayList store, ZipInputStream zin, String entryName) throws IOException,
			FileNotFoundException
	{
		int bufferSize = 2048;
		byte[] data = new byte[bufferSize];

		String outputSwfPath = fCacheLocation.append(entryName).toString();

		File outputFile = new File(outputSwfPath);
		// entries must resolve to a location within the cache folder
		if (!isWithinCacheLocation(outputFile))
			return;
		// delete existing file
		if (outputFile.exists())
		{
			outputFile.delete();
		}

		File outputDir = new File(fCacheLocation.toString());
		// create directories
		if (outputDir.mkdirs())
		{
			// first check if the outputFile's parent is the same as the output
			// Directory.
			if (!outputFile.getParent().equals(outputDir.getPath()))
			{
				// create inner folder
				File temp = new File(outputFile.getParent());
				temp.mkdirs();
			}
			// create file
			outputFile.createNewFile();
		}
		assert (outputDir.isDirectory());

		// if one or more of the above didn't function properly
		if (!outputFile.exists())
		{
			// first check if the outputFile's parent is the same as the output
			// Directory.
			if (!outputFile.getParent().equals(outputDir.getPath()))
			{
				// create inner folder
				File temp = new File(outputFile.getParent());
				temp.mkdirs();
			}
			outputFile.createNewFile();
		}

		assert (outputDir.exists());
		assert (outputFile.exists());

		FileOutputStream fos = new FileOutputStream(outputSwfPath);
		BufferedOutputStream dest = new BufferedOutputStream(fos, bufferSize);
		int countBytesRead = -1;
		// The zip stream reports -1 at the end of the current entry, so this copies exactly one
		// entry and leaves the stream ready for getNextEntry.
		while ((countBytesRead = zin.read(data, 0, bufferSize)) != -1)
			dest.write(data, 0, countBytesRead); // write a chunk of data to the
													// dest stream.

		store.add(new Path(outputSwfPath));
		dest.flush();
		dest.close();
	}

	private boolean isWithinCacheLocation(File file) throws IOException
	{
		String base = new File(fCacheLocation.toString()).getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator stops a sibling folder sharing the cache folder's name as a
		// prefix from passing, e.g. base "/s/123" must not accept "/s/1234/a.swf".
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private void writeObject(ObjectOutputStream s) throws IOException
	{
		s.writeUTF(fPath.toOSString());
		s.writeLong(fModTime);
		// Field order here must match readObject exactly; each array is written as a count
		// followed by that many strings.
		s.writeInt(fDecompressedSwfs.length);
		for (int i = 0; i < fDecompressedSwfs.length; i++)
			s.writeUTF(fDecompressedSwfs[i].toOSString());
		s.writeInt(fDecompressedIcons.length);
		for (int i = 0; i < fDecompressedIcons.length; i++)
			s.writeUTF(fDecompressedIcons[i].toOSString());
		s.writeUTF(fCacheLocation.toOSString());
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		// Paths are rebuilt from their OS strings, so the arrays come back as Path instances
		// whatever IPath type was stored.
		fPath = new Path(s.readUTF());
		fModTime = s.readLong();
		int count = s.readInt();
		fDecompressedSwfs = new Path[count];
		for (int i = 0; i < count; i++)
			fDecompressedSwfs[i] = new Path(s.readUTF());
		count = s.readInt();
		fDecompressedIcons = new Path[count];
		for (int i = 0; i < count; i++)
			fDecompressedIcons[i] = new Path(s.readUTF());
		fCacheLocation = new Path(s.readUTF());
	}
	
	/***************************************************************************
	 * Class Members
	 ***************************************************************************/
	static Class swcClass;
}
