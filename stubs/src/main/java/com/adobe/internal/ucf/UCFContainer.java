/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.ucf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;

/**
 * A UCF container: a zip whose first entry, "mimetype", is stored uncompressed and holds the
 * container's media type, followed by its files.
 */
public class UCFContainer
{
	private static final String MIMETYPE = "mimetype"; //$NON-NLS-1$

	private String mimeType;
	private final Map<String, UCFFile> files = new LinkedHashMap<String, UCFFile>();
	private ByteWriter writer;
	private boolean closed;

	/** A new, empty container of the given media type. */
	public UCFContainer(UCFOpenOptions options, String mimeType)
	{
		this.mimeType = mimeType;
	}

	/** Opens the container the reader holds. */
	public UCFContainer(UCFOpenOptions options, ByteReader reader)
			throws IOException, UCFInvalidDocumentException, UCFInvalidStateException
	{
		long len = reader.length();
		byte[] bytes = new byte[(int)len];
		int done = 0;
		while (done < len)
		{
			int n = reader.read(done, bytes, done, (int)len - done);
			if (n <= 0)
				break;
			done += n;
		}
		try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bytes, 0, done)))
		{
			ZipEntry entry;
			boolean first = true;
			boolean any = false;
			while ((entry = zin.getNextEntry()) != null)
			{
				any = true;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int r;
				while ((r = zin.read(buf)) > 0)
					out.write(buf, 0, r);
				if (entry.isDirectory())
					continue;
				if (first && MIMETYPE.equals(entry.getName()))
				{
					// the media type entry is also a file of the container (readers look it up)
					mimeType = new String(out.toByteArray(), StandardCharsets.US_ASCII).trim();
					files.put(MIMETYPE, new UCFFile(this, MIMETYPE, out.toByteArray(), false));
				}
				else
					files.put(entry.getName(), new UCFFile(this, entry.getName(), out.toByteArray(),
							entry.getMethod() != ZipEntry.STORED));
				first = false;
			}
			if (!any)
				throw new UCFInvalidDocumentException("Not a UCF container"); //$NON-NLS-1$
		}
		catch (ZipException e)
		{
			throw new UCFInvalidDocumentException(e.getMessage());
		}
	}

	private void checkOpen() throws UCFInvalidStateException
	{
		if (closed)
			throw new UCFInvalidStateException("The container is closed"); //$NON-NLS-1$
	}

	/** Whether the container starts with its media type entry. */
	public boolean hasMimeType()
	{
		return mimeType != null && mimeType.length() > 0;
	}

	public UCFFile getFile(String pathName) throws UCFInvalidStateException
	{
		checkOpen();
		return files.get(pathName);
	}

	public void addFile(UCFFile file) throws UCFInvalidParameterException, UCFInvalidStateException
	{
		checkOpen();
		if (file.getContainer() != this || MIMETYPE.equals(file.getPathName()))
			throw new UCFInvalidParameterException("Cannot add " + file.getPathName()); //$NON-NLS-1$
		files.put(file.getPathName(), file);
	}

	public UCFFileIterator fileIterator() throws UCFInvalidStateException
	{
		checkOpen();
		return new UCFFileIterator(new ArrayList<UCFFile>(files.values()).iterator());
	}

	/** Writes the container through the writer, which the container closes on close(). */
	public void save(ByteWriter byteWriter) throws IOException, UCFException
	{
		checkOpen();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zout = new ZipOutputStream(bytes))
		{
			if (hasMimeType())
			{
				byte[] m = mimeType.getBytes(StandardCharsets.US_ASCII);
				putStored(zout, MIMETYPE, m);
			}
			for (UCFFile f : files.values())
			{
				if (MIMETYPE.equals(f.getPathName()))
					continue;
				byte[] data = f.getBytes();
				if (f.isCompressed())
				{
					ZipEntry e = new ZipEntry(f.getPathName());
					e.setMethod(ZipEntry.DEFLATED);
					zout.putNextEntry(e);
					zout.write(data);
					zout.closeEntry();
				}
				else
				{
					putStored(zout, f.getPathName(), data);
				}
			}
		}
		byte[] b = bytes.toByteArray();
		byteWriter.write(0, b, 0, b.length);
		byteWriter.flush();
		writer = byteWriter;
	}

	private static void putStored(ZipOutputStream zout, String name, byte[] data) throws IOException
	{
		ZipEntry e = new ZipEntry(name);
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		e.setCompressedSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setCrc(crc.getValue());
		zout.putNextEntry(e);
		zout.write(data);
		zout.closeEntry();
	}

	/** Releases the readers of the added files and the writer of the last save. */
	public void close() throws IOException
	{
		if (closed)
			return;
		closed = true;
		for (UCFFile f : files.values())
			f.release();
		if (writer != null)
			writer.close();
	}
}
