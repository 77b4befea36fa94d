package com.adobe.flexbuilder.editors.derived.editor;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Base source viewer of the Flex editors: a projection (folding) viewer.
 */
public class DerivedFlexProjectionViewer extends ProjectionViewer
{
	public DerivedFlexProjectionViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showsAnnotationOverview, int styles)
	{
		super(parent, verticalRuler, overviewRuler, showsAnnotationOverview, styles);
	}
}
