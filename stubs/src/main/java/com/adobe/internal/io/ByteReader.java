/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.io;

import java.io.IOException;

/** Random access to bytes. */
public interface ByteReader
{
	int read(long position, byte[] b, int offset, int length) throws IOException;

	long length() throws IOException;

	void close() throws IOException;
}
