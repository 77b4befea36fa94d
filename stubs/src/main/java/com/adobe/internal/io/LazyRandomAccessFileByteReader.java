/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads a file that is only opened at the first read. */
public class LazyRandomAccessFileByteReader implements ByteReader
{
	private final File file;
	private RandomAccessFile raf;

	public LazyRandomAccessFileByteReader(File file)
	{
		this.file = file;
	}

	private RandomAccessFile open() throws IOException
	{
		if (raf == null)
			raf = new RandomAccessFile(file, "r"); //$NON-NLS-1$
		return raf;
	}

	public int read(long position, byte[] b, int offset, int length) throws IOException
	{
		RandomAccessFile f = open();
		f.seek(position);
		return f.read(b, offset, length);
	}

	public long length() throws IOException
	{
		return raf != null ? raf.length() : file.length();
	}

	public void close() throws IOException
	{
		if (raf != null)
		{
			raf.close();
			raf = null;
		}
	}
}
