package com.adobe.flexide.editorcore.inserters;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.processor.ICharacterTriggerOperation;

/**
 * Unlike IHighlighter, the trigger comes after the offset passed to run. Null means nothing should
 * be inserted.
 */
public interface IAutoInserter extends ICharacterTriggerOperation {

	/**
	 * Invoked when the trigger character occurs in the document.
	 *
	 * @param document the current file's document
	 * @param offset   the offset where the trigger occurs; trigger is after offset
	 * @param trigger  the triggering character
	 * @return an {@link com.adobe.flexide.editorcore.inserters.IAutoInsertData} object 
	 *  containing the content to auto-insert; if no content is to be inserted, returns
	 *  <code>null</code>
	 */
	public IAutoInsertData run(IFlexDocument document, int offset, char trigger);
}
