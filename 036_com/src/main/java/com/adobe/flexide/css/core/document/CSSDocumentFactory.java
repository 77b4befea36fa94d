package com.adobe.flexide.css.core.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

/**
 * Lets the file buffer framework create CSSDocument instances.
 */
public class CSSDocumentFactory implements IDocumentFactory
{
	public IDocument createDocument()
	{
		// Each call returns a new document with no parsed data and no model yet.
		return new CSSDocument();
	}
}
