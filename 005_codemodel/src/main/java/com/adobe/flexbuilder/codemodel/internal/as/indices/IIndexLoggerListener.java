/*
 * Receives debug messages that the index logger forwards with their level.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;

public interface IIndexLoggerListener
{
    void indexDebugMessage(
        IIndex index,
        int level,
        String message );
}
