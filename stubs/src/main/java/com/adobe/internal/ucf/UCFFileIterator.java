/* Stand-in for the packaging container library (not served on Maven Central): reads and writes UCF (zip) containers. */
package com.adobe.internal.ucf;

import java.util.Iterator;

/** Walks the files of a container in their order. */
public class UCFFileIterator
{
	private final Iterator<UCFFile> it;

	UCFFileIterator(Iterator<UCFFile> it)
	{
		this.it = it;
	}

	public boolean hasNext()
	{
		return it.hasNext();
	}

	public UCFFile next()
	{
		return it.next();
	}
}
