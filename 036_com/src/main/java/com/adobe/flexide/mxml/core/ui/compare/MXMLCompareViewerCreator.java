/*
 * Plugs the MXML compare viewer into the compare framework: each createViewer call builds a new
 * MXMLCompareViewer on the given parent with the given configuration.
 */
package com.adobe.flexide.mxml.core.ui.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class MXMLCompareViewerCreator implements IViewerCreator {
    
    /* (non-Javadoc)
     * @see org.eclipse.compare.IViewerCreator#createViewer(org.eclipse.swt.widgets.Composite, org.eclipse.compare.CompareConfiguration)
     */
    public Viewer createViewer(Composite parent, CompareConfiguration config) {
        return new MXMLCompareViewer(parent, config);
    }
    
}
