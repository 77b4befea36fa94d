package com.adobe.flexbuilder.codemodel.project;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Relays edits from connected documents to the registered document listeners.
 */
public interface ICodeChangeProxy 
{
	void addListener( IDocumentListener listener );
	
	void removeListener( IDocumentListener listener );
	
	/**
	 * A document's changes reach the listeners only between connect and the matching disconnect.
	 */
	void connect( IDocument document );
	
	void disconnect( IDocument document );
}
