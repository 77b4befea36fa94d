/*
 * Creates a CSS merge viewer each time the compare framework asks for a viewer, using the
 * constructor that takes no style argument.
 */
package com.adobe.flexbuilder.editors.css.code;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class CSSCompareViewerCreator implements IViewerCreator
{
    
    public CSSCompareViewerCreator()
    {
    }

    @Override
    public Viewer createViewer(Composite parent, CompareConfiguration config)
    {
        return new CSSCompareViewer(parent, config);
    }

}
