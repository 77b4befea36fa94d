package com.adobe.flexide.editorcore.hightlighter;

import com.adobe.flexide.editorcore.processor.AbstractContextBasedProcessor;

/**
 * Highlight processor
 */
public class HighlightProcessor extends AbstractContextBasedProcessor implements
        IHighlightProcessor {

    /**
     * Adds the highlighter for the specified set of content types.
     * 
     * @param high
     *            the highlighter
     * @param contentTypes
     *            the array of content types
     */
    public void addHighlighter(IHighlighter high, String contentTypes[]) {
        // Registers the highlighter under each of the given content types, keyed by its trigger
        // characters.
        add(high, contentTypes);
    }

    public IHighlighter getHighlighter(String contentType, char trigger) {
        // The cast assumes that only IHighlighter objects were registered through addHighlighter.
        return (IHighlighter) get(contentType, trigger);
    }
}
