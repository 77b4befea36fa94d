package com.adobe.flexbuilder.editors.common.extensions;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Provides an <code>IContentAssistProcessor</code> implmentation to an 
 * editor.  Should be implemented by any clients that are registering to
 * the content assist extension point.
 */
public interface IContentAssistProcessorFactory
{
    /**
     * Returns an implmentation of <code>IContentAssistProcessor</code>
     * for a specific content type.
     * 
     * @return The <code>IContentAssistProcessor</code> implementation
     */
    public IContentAssistProcessor create();
    
    /**
     * Returns an array of content types for which the
     * content assist processor defined by this factory should be used.
     * 
     * @return An array of content type values.
     */
    public String[] getContentTypes();
}
