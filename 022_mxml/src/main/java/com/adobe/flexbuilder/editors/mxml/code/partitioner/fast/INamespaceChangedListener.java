package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

/**
 * The INamespaceChangedListener is a listener used to determine
 * when a namespace has been added to a part of the MXML editor.
 */
public interface INamespaceChangedListener
{
	/**
	 * This notification occurs whenever a tag has been added
	 * or removed for a document.
	 * 
	 * @param document The document
	 */
	public void namespaceChanged(MXMLDocument document);
}
