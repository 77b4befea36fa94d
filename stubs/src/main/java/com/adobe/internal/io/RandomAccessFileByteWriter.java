/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Writes to an open random-access file; closing closes the file. */
public class RandomAccessFileByteWriter implements ByteWriter
{
	private final RandomAccessFile file;

	public RandomAccessFileByteWriter(RandomAccessFile file)
	{
		this.file = file;
	}

	public void write(long position, byte[] b, int offset, int length) throws IOException
	{
		file.seek(position);
		file.write(b, offset, length);
	}

	public long length() throws IOException
	{
		return file.length();
	}

	public void flush() throws IOException
	{
		file.getFD().sync();
	}

	public void close() throws IOException
	{
		file.close();
	}
}
