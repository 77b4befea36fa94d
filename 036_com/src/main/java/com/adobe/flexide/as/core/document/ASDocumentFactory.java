/*
 * Gives the file buffer framework a new, empty ASDocument on each request.
 */
package com.adobe.flexide.as.core.document;

import org.eclipse.core.filebuffers.IDocumentFactory;
import org.eclipse.jface.text.IDocument;

public class ASDocumentFactory implements IDocumentFactory {

	public IDocument createDocument() {
		return new ASDocument();
	}
}
