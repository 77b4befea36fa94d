package com.adobe.flexide.editorcore.hightlighter;

/**
 * An interface which processes the execution of 
 * {@link com.adobe.flexide.editorcore.hightlighter.IHighlighter}s registered
 * to the processor. Since more than one <code>IHighlighter</code> may 
 * be registered for a specific trigger character, the set of registered 
 * <code>IHighlighter</code>s are offered individually for evaluation
 * based on specified criteria.
 */
public interface IHighlightProcessor {

    /**
     * Adds the highlighter for the specified set of content types.
     * 
     * @param highlighter
     *            the highlighter
     * @param contentTypes
     *            the array of content types
     */
    public void addHighlighter(IHighlighter highlighter, String[] contentTypes);

    /**
     * Returns the highlighter for this content type and trigger character. The caller must deal
     * with a null result when none has been registered.
     */
    public IHighlighter getHighlighter(String contentType, char trigger);
}
