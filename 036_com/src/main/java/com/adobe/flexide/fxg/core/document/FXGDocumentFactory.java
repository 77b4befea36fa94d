/*
 * Creates a new, empty FXGDocument on each createDocument call to meet the file-buffer
 * IDocumentFactory contract.
 */
package com.adobe.flexide.fxg.core.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

public class FXGDocumentFactory implements IDocumentFactory
{
	public IDocument createDocument()
	{
		return new FXGDocument();
	}
}
