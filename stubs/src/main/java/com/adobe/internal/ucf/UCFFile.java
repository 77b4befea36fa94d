/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.ucf;

import java.io.IOException;
import java.io.OutputStream;

import com.adobe.internal.io.ByteReader;

/** One file of a container: its path inside the container and its data. */
public class UCFFile
{
	private final UCFContainer container;
	private final String pathName;
	private ByteReader reader;
	private byte[] data;
	private boolean compressed = true;

	public UCFFile(UCFContainer container, String pathName) throws UCFInvalidParameterException
	{
		if (container == null || pathName == null || pathName.length() == 0)
			throw new UCFInvalidParameterException("Invalid file path: " + pathName); //$NON-NLS-1$
		this.container = container;
		this.pathName = pathName;
	}

	UCFFile(UCFContainer container, String pathName, byte[] data, boolean compressed)
	{
		this.container = container;
		this.pathName = pathName;
		this.data = data;
		this.compressed = compressed;
	}

	public String getPathName()
	{
		return pathName;
	}

	/**
	 * UCF paths are relative, use '/' between non-empty segments other than "." and "..", and
	 * hold no control characters and none of \ : * ? " &lt; &gt; |.
	 */
	public boolean pathNameIsValid()
	{
		if (pathName.startsWith("/") || pathName.endsWith("/") || pathName.endsWith(".")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		for (String segment : pathName.split("/", -1)) //$NON-NLS-1$
		{
			if (segment.length() == 0 || segment.equals(".") || segment.equals("..")) //$NON-NLS-1$ //$NON-NLS-2$
				return false;
		}
		for (int i = 0; i < pathName.length(); i++)
		{
			char c = pathName.charAt(i);
			if (c < 0x20 || c == 0x7f || "\\:*?\"<>|".indexOf(c) >= 0) //$NON-NLS-1$
				return false;
		}
		return true;
	}

	/** The data, read from the reader when the container is saved, is deflated. */
	public void setDataCompressed(ByteReader reader) throws UCFInvalidStateException, IOException
	{
		setData(reader, true);
	}

	/** The data, read from the reader when the container is saved, is stored as it is. */
	public void setDataUncompressed(ByteReader reader) throws UCFInvalidStateException, IOException
	{
		setData(reader, false);
	}

	private void setData(ByteReader reader, boolean compress) throws UCFInvalidStateException
	{
		if (data != null)
			throw new UCFInvalidStateException("The data of " + pathName + " comes from the container"); //$NON-NLS-1$ //$NON-NLS-2$
		this.reader = reader;
		this.compressed = compress;
	}

	boolean isCompressed()
	{
		return compressed;
	}

	UCFContainer getContainer()
	{
		return container;
	}

	byte[] getBytes() throws IOException, UCFInvalidStateException
	{
		if (data != null)
			return data;
		if (reader == null)
			throw new UCFInvalidStateException("No data set for " + pathName); //$NON-NLS-1$
		long len = reader.length();
		byte[] b = new byte[(int)len];
		int done = 0;
		while (done < len)
		{
			int n = reader.read(done, b, done, (int)len - done);
			if (n <= 0)
				break;
			done += n;
		}
		return b;
	}

	void release() throws IOException
	{
		if (reader != null)
			reader.close();
	}

	/** Writes the data of the file to the stream. */
	public void copyData(OutputStream out) throws IOException, UCFInvalidStateException
	{
		out.write(getBytes());
		out.flush();
	}
}
