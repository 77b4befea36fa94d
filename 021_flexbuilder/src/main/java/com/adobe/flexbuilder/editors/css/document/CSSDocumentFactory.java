package com.adobe.flexbuilder.editors.css.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

/**
 * Use this to create CSS document objects.
 */
public class CSSDocumentFactory
implements IDocumentFactory
{

	public IDocument createDocument()
	{
	    // Documents made here start empty and register themselves as their own change listener.
	    return new CSSDocument();
	}

}
