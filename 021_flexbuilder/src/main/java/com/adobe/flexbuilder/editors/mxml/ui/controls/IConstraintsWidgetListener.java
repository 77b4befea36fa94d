package com.adobe.flexbuilder.editors.mxml.ui.controls;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

/**
 * Told when the user changes the constraints in a {@link ConstraintsWidget}.
 */
public interface IConstraintsWidgetListener
{
	public void constraintsChanged(ConstraintsState constraints);
}
