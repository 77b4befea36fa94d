/*
 * Supplies the file-buffer framework with MXML documents: each createDocument call returns a new
 * MXMLDocument, already parsed.
 */
package com.adobe.flexbuilder.editors.mxml.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

public class MXMLDocumentFactory implements IDocumentFactory
{

	public MXMLDocumentFactory()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.filebuffers.IDocumentFactory#createDocument()
	 */
	public IDocument createDocument()
	{
		return new MXMLDocument();
	}

}
