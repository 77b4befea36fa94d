package com.adobe.flexbuilder.editors.common.extensions;

import org.eclipse.jface.text.ITextHover;

/**
 * Provides an <code>ITextHover</code> implmentation
 */
public interface ITextHoverFactory
{
    /**
     * Returns an <code>ITextHover</code>
     * implementation.
     * 
     * @return The <code>ITextHover</code> implementation
     */
    public ITextHover create();
    
    /**
     * Returns an array of content types for which the
     * text hover defined by this factory should be used.
     * 
     * @return An array of content type values.
     */
    public String[] getContentTypes();
}
