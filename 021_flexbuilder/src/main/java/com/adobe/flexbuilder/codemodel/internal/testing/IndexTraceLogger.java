package com.adobe.flexbuilder.codemodel.internal.testing;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.internal.indices.IIndexLoggerListener;
import com.adobe.flexbuilder.codemodel.internal.indices.IndexLogger;

/*
 *
 * Sample implementation of an index logger, to trace operations to the console.
 *
 */
public class IndexTraceLogger implements IIndexLoggerListener
{
    public IndexTraceLogger()
    {
        // Adding itself as a listener in the constructor starts tracing at once, and this class
        // never removes it.
        IndexLogger.addListener(this);
    }
    
    
    /* (non-Javadoc)
     * @see IIndexLoggerListener#indexDebugMessage(IIndex, int, String)
     */
    public void indexDebugMessage(IIndex index, int severity, String message)
    {
        // Severity is ignored; every message is printed, tagged with the index ID.
        System.out.println(new StringBuffer("IL (").append(index.getIndexID()).append(") : ").append(message).toString()); 
    }
}
