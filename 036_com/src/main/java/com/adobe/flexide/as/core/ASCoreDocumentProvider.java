/*
 * Supplies documents for the ActionScript editor and differs from its base provider only in the
 * partitioner, a new ActionScriptFastPartitioner on every call.
 */
package com.adobe.flexide.as.core;

import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import org.eclipse.jface.text.IDocumentPartitioner;

public class ASCoreDocumentProvider extends AbstractFlexDocumentProvider {

	public ASCoreDocumentProvider()
	{

	}
	/**
	 * This method get the ActionScript partitioner
	 */
	public IDocumentPartitioner getPartitioner()
	{
		return new ActionScriptFastPartitioner();
	}


}
