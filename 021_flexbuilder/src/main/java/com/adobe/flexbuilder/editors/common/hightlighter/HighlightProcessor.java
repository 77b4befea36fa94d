package com.adobe.flexbuilder.editors.common.hightlighter;

import com.adobe.flexbuilder.editors.common.processor.AbstractContextBasedProcessor;

/**
 * Processes the highlight operations for the flexeditor.
 *
 */
public class HighlightProcessor extends AbstractContextBasedProcessor implements IHighlightProcessor {
	
	/**
	 * Adds a highlighter for the given content types.
	 * 
	 * @param highlighter - the highlight operation
	 * @param contentTypes - the content type this highlight operation should be added with 
	 */
	public void addHighlighter(IHighlighter highlighter, String[] contentTypes) {
		// Registration and lookup go through the shared context processor, keyed by content type
		// and the highlighter's trigger characters.
		add(highlighter, contentTypes);
	}

	/**
	 * Returns the highlighter for a content type and trigger character.
	 *  
	 * @param contentType - the content type of the current partition
	 * @param trigger - the trigger character
	 * @return the highlight operation applicable for the content type and trigger character.
	 */
	public IHighlighter getHighlighter(String contentType, char trigger) {
		// The cast assumes only highlighters were added through addHighlighter; null means none
		// matches the content type and trigger.
		return (IHighlighter) get(contentType, trigger);
	}

}
