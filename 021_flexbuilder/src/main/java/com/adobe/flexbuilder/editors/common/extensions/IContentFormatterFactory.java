package com.adobe.flexbuilder.editors.common.extensions;

import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Provides an <code>IContentFormatter</code> implmentation to an 
 * editor.  Should be implemented by any clients that are registering to
 * the content formatting extension point.
 */
public interface IContentFormatterFactory
{
    /**
     * Returns an implmentation of <code>IContentFormatter</code>
     * for a specific viewer instance.  The reason that the viewer instance
     * is passed in is because the <code>IContentFormatter</code> implementation
     * may need the viewer instance for configuration.
     * 
     * @return The <code>IContentFormatter</code> implementation
     */
    public IContentFormatter create( ISourceViewer viewer );
}
