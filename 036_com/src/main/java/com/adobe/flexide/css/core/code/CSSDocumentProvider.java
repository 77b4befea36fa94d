package com.adobe.flexide.css.core.code;

import com.adobe.flexide.css.core.partitioner.CSSFastPartitioner;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * Document provider of CSS files: CSS documents partitioned by the CSS partitioner.
 */
public class CSSDocumentProvider extends AbstractFlexDocumentProvider
{
	/**
	 * Returns a new partitioner on every call, so no partitioner state is shared between
	 * documents.
	 */
	public IDocumentPartitioner getPartitioner()
	{
		// No partitioner instance is shared between the documents of this provider.
		return new CSSFastPartitioner();
	}
}
