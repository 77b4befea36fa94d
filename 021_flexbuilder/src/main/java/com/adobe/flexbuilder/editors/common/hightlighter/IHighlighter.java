package com.adobe.flexbuilder.editors.common.hightlighter;

import com.adobe.flexbuilder.editors.common.processor.ICharacterTriggerOperation;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Will attempt to execute a match action based on the given
 * various circumstances.
 * 
 *
 */
public interface IHighlighter extends ICharacterTriggerOperation {

	/**
	 * Attempts to run the matching operation.
	 * 
	 * @param document  source document
	 * @param insertionPoint current caret offset
	 * @param triggerCharacter character user typed on content assist trigger
	 * @return region to highlight
	 */ 
	public abstract IRegion run(IDocument document, int insertionPoint, char triggerCharacter);
	
	/**
	 * Where the match operation occurs relative to the insertion point.
	 * @return the anchor
	 */
	public abstract int    getAnchor();
	
}
