/*
 * Logs resource handler parse events to standard output, with each line tagged by language. The
 * constructor registers the instance as a listener. After that, parsingStart records a start time,
 * and parsingStep and parsingEnd print the milliseconds elapsed since it.
 */
package com.adobe.flexbuilder.codemodel.internal.testing;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.IResourceHandlerListener;

public class EventDumper implements IResourceHandlerListener
{
    /**
     * Shared by all parses this listener hears, so overlapping parses measure from the latest
     * start.
     */
    private long fStartTime = 0; // Start time in MS
    
    public EventDumper()
    {
        CMFactoryInternal.getResourceHandlerManager().registerListener(this);
    }
    
    public void parsingStart(String language, String pathName)
    {
        fStartTime = System.currentTimeMillis();
        System.out.println(new StringBuffer("LH (").append(language).append("): Starting parse of '").append(pathName).append("'").toString());
    }
    
    
    public void parsingStep(String language, String passID, String pathName, Object passData)
    {
        // Example: a start at 1000 ms and a step at 1250 ms print "250 ms". A step before any
        // start measures from 0.
        long thisTime = System.currentTimeMillis() - fStartTime;
        System.out.println(new StringBuffer("LH (").append(language).append("): ").append(passID).append(" pass at ").append(thisTime).append(" ms").toString());
    }
    
    public void parsingEnd(String language, String pathName)
    {
        long thisTime = System.currentTimeMillis() - fStartTime;
        System.out.println(new StringBuffer("LH (").append(language).append("): Finished parse of '").append(pathName).append("' - took ").append(thisTime).append(" ms").toString());
    }
}
