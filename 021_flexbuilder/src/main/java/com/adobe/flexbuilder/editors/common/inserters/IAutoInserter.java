package com.adobe.flexbuilder.editors.common.inserters;

import com.adobe.flexbuilder.editors.common.processor.ICharacterTriggerOperation;

import org.eclipse.jface.text.IDocument;

/**
 * Provides operations to inserter objects that add various characters to documents
 * when particular characters are inserted into the document's content.
 */
public interface IAutoInserter extends ICharacterTriggerOperation
{
	/**
	 * Activates the inserter and returns the new insertion string, position information
	 * and potential cursor position.
	 * 
	 * @param document Current document
	 * @param offset Location where the character was inserted
	 * @param character The character that triggered the inserter
	 * 
	 * @return An insertion object if the auto inserter makes an insertion, otherwise <code>null</code>
	 */
	public IAutoInsertData run(IDocument document, int offset, char character);
}
