/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads from an open random-access file; closing closes the file. */
public class RandomAccessFileByteReader implements ByteReader
{
	private final RandomAccessFile file;

	public RandomAccessFileByteReader(RandomAccessFile file)
	{
		this.file = file;
	}

	public int read(long position, byte[] b, int offset, int length) throws IOException
	{
		file.seek(position);
		return file.read(b, offset, length);
	}

	public long length() throws IOException
	{
		return file.length();
	}

	public void close() throws IOException
	{
		file.close();
	}
}
