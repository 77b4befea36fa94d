/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.io;

import java.io.IOException;

/** Random-access writing of bytes. */
public interface ByteWriter
{
	void write(long position, byte[] b, int offset, int length) throws IOException;

	long length() throws IOException;

	void flush() throws IOException;

	void close() throws IOException;
}
