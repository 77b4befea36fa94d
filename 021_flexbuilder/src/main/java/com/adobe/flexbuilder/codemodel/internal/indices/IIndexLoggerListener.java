package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;

/**
 * Receives the debug messages that indices send through IndexLogger.
 */
public interface IIndexLoggerListener
{
    /**
     * Called for each debug message an index sends, with its level.
     */
    void indexDebugMessage(
        IIndex index,
        int level,
        String message );
}
