package com.adobe.flexbuilder.editors.common.hightlighter;

/**
 * Processes the highlight subprocessors for the actionscript
 * editor.
 *
 */
public interface IHighlightProcessor {
	
	/**
	 * Adds a highlighter for the given content types.
	 * 
	 * @param processor - the highlight operation
	 * @param contentTypes - the content type this highlighter should be added with 
	 */
	public void addHighlighter(IHighlighter processor, String[] contentTypes);
	
	/**
	 * Returns the appropriate IHighlighter for a specific content type.
	 *  
	 * @param contentType - the content type of the current partition
	 * @param trigger - the character pressed (can be ignored by most)
	 * @return the IHighlighter for this content type 
	 */
	public IHighlighter getHighlighter(String contentType, char trigger);

}
