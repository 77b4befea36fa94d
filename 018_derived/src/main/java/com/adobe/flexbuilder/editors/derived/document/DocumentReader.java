package com.adobe.flexbuilder.editors.derived.document;

import java.io.IOException;
import java.io.Reader;

import org.eclipse.jface.text.IDocument;

/**
 * Reads the text a document has when the reader is made.
 */
public class DocumentReader extends Reader
{
	private String fText;
	private int fOffset;

	public DocumentReader(IDocument document)
	{
		// A snapshot: later edits to the document are not seen by this reader.
		fText = document.get();
		fOffset = 0;
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException
	{
		// A null text marks the reader as closed.
		if (fText == null)
			throw new IOException("Reader closed"); //$NON-NLS-1$
		if (fOffset >= fText.length())
			return -1;
		// With 10 characters left and a length of 4096, 10 are copied, and the next call returns
		// -1.
		int count = Math.min(length, fText.length() - fOffset);
		fText.getChars(fOffset, fOffset + count, buffer, offset);
		fOffset += count;
		return count;
	}

	@Override
	public void close() throws IOException
	{
		fText = null;
	}
}
