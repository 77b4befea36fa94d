package com.adobe.flexbuilder.mxml.editor.ui.controls;

import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;

/**
 * Interface implemented by all classes interested in <code>ConstraintsWidget</code>s
 * events.
 *
 */
public interface IConstraintsWidgetListener
{
	/**
	 * Notification sent by the <code>ConstraintsWidget</code> when its state
	 * has been changed by the user interaction.
	 *
	 * @param constraints the new state of the constraints
	 */
	public void constraintsChanged(ConstraintsState constraints);
}
