package com.adobe.flexide.as.core.document.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of available insertion propositions that can be used when wanting
 * to insert functions into classes.
 * 
 */
public class FunctionLocationProcessorManager
{
    private static FunctionLocationProcessorManager m_instance = null;
    private ArrayList<FunctionLocationProcessor> m_processors = new ArrayList<FunctionLocationProcessor>();

    /**
     * Gets the singleton instance
     */
    public static FunctionLocationProcessorManager getInstance()
    {
        if (m_instance == null)
            m_instance = new FunctionLocationProcessorManager();
        return m_instance;
    }

    /**
     * Constructor which initializes the list of location processors
     */
    private FunctionLocationProcessorManager()
    {
        // Descriptions come out in this same order, so an index into getDescriptions matches the
        // same index in getProcessors.
        m_processors.add(new BeforeFirstMethodLocationProcessor());
        m_processors.add(new AfterLastMethodLocationProcessor());
        m_processors.add(new AfterVariableDeclarationLocationProcessor());
    }

    /**
     * Returns the processors
     * @return The array of processors into which this object knows how to insert methods
     */
    public List<FunctionLocationProcessor> getProcessors()
    {
        // Returns the live list, so any change a caller makes affects every user of the singleton.
        return m_processors;
    }

    /**
     * Returns all the user readable descriptions of the processors known by
     * this object.
     * @return An array of string descriptions that identify the insertion
     *         operations known by this object.
     */
    public String[] getDescriptions()
    {
        String[] result = new String[m_processors.size()];
        for (int i = 0; i < m_processors.size(); i++)
            result[i] = m_processors.get(i).getDescription();
        return result;
    }

}
