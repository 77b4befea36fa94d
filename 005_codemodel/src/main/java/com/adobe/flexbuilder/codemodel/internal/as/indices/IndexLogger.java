/*
 * Sends index debug messages to listeners. All state sits in one static instance, and debug calls
 * each registered listener in turn with the index, level and message. The three level constants
 * rank messages from information to critical.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;

import java.util.ArrayList;
import java.util.Iterator;

public class IndexLogger
{
    public static void initialize()
    {
    }

    // Prevent construction.
    private IndexLogger() { }

    public static void addListener( final IIndexLoggerListener listener)
    {
        // Duplicates are kept, so a listener added twice is called twice per message.
        fDebugger.fListeners.add(listener);
    }
    
    public static void removeListener( final IIndexLoggerListener listener)
    {
        // Removes one occurrence only; a listener added twice stays registered once.
        fDebugger.fListeners.remove(listener);
    }
    
    public static void debug( final IIndex index, final int level, final String message )
    {
        // Listeners are called in the order they were added.
        final Iterator<IIndexLoggerListener> iter = fDebugger.fListeners.iterator();
        
        while ( iter.hasNext() )
        {
            final IIndexLoggerListener listener = iter.next();
            listener.indexDebugMessage(index, level, message);
        }
    }
    
    /**
     * Levels rise with severity: 0 information, 1 error, 2 critical.
     */
    public static final int LEVEL_INFORMATION = 0;
    
    public static final int LEVEL_ERROR = 1;
    
    public static final int LEVEL_CRITICAL = 2;
    
    protected static IndexLogger fDebugger = new IndexLogger();
    
    private ArrayList<IIndexLoggerListener>  fListeners = new ArrayList<IIndexLoggerListener>();
}
