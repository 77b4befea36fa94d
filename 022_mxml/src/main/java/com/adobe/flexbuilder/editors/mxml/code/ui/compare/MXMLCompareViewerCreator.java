package com.adobe.flexbuilder.editors.mxml.code.ui.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates the MXML viewer and gives it the CompareConfiguration.
 *
 */
public class MXMLCompareViewerCreator implements IViewerCreator {

	
	  /**
	  * Create the MXML viewer and give it the configuration.
	  */
	public Viewer createViewer(Composite parent, CompareConfiguration config)
	{
		// Always uses the constructor without explicit styles, so the superclass default style
		// applies.
		return new MXMLCompareViewer (parent, config);
	}
}
