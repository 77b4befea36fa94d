package com.adobe.flexbuilder.editors.mxml.code;

import org.eclipse.jface.text.DefaultTextDoubleClickStrategy;

/**
 * Text double-click strategy used to support double-clicking on editor.
 *
 * <p>
 * Current implementation is a duplicate of the default.
 * </p>
 */
public class MXMLDoubleClickStrategy extends DefaultTextDoubleClickStrategy
{

    /**
     * Adds nothing to the default strategy.
     */
    public MXMLDoubleClickStrategy ()
    {
        super();
    }
     
}
