package com.adobe.flexbuilder.dcrad.core;

import com.adobe.flexide.editorcore.extensions.IContentAssistProcessorFactory;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Contributes our content assist processor, which provides proposals for the
 * properties of service results and selected items.
 */
public class DCRADContentAssist implements IContentAssistProcessorFactory
{

    /**
     * Implementation of this interface.
     * 
     * @return a new DCRADContentAssistProcessor
     */
    public IContentAssistProcessor create()
    {
        return new DCRADContentAssistProcessor();
    }

    /**
     * Implementation of this interface.
     * 
     * @return String[] with the 'ag'.
     */
    public String[] getContentTypes()
    {
        // Processors from this factory are registered only for the "ag" content type.
        return new String[]
        { "ag" };
    }
}
