/*
 * Supplies the file buffer framework with MXML documents, returning a new MXMLDocument on each
 * createDocument call.
 */
package com.adobe.flexide.mxml.core.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

/**
 * DocumentFactory that creates MXMLDocuments.
 */
public class MXMLDocumentFactory implements IDocumentFactory 
{

	/* (non-Javadoc)
	 * @see org.eclipse.core.filebuffers.IDocumentFactory#createDocument()
	 */
	public IDocument createDocument() 
	{
		return new MXMLDocument();
	}

}
