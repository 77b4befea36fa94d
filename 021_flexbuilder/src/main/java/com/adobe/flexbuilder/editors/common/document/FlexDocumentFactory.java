package com.adobe.flexbuilder.editors.common.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

/**
 * flex document factory - creates flex documents
 * 
 */
public class FlexDocumentFactory implements IDocumentFactory
{
	/**
	 * create document
	 * @return an empty Flex Document
	 * @see org.eclipse.core.filebuffers.IDocumentFactory#createDocument()
	 */
	public IDocument createDocument()
	{
		// Every document built through the file buffer factory is a BasicFlexDocument with no file
		// and a reference count of zero.
		IDocument document = new BasicFlexDocument();

		return document;
	}
}
