/*
 * Lets the compare framework create an ASCompareViewer on demand for the given parent and compare
 * configuration.
 */
package com.adobe.flexide.as.core.ui.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class ASCompareViewerCreator implements IViewerCreator {
	
	@Override
	public Viewer createViewer(Composite parent,
			CompareConfiguration configuration) {
		return new ASCompareViewer(parent, configuration);
	}

}
