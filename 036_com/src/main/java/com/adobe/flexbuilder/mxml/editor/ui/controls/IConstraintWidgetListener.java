/*
 * Callbacks for one constraint index: one before it changes, one with its new value.
 */
package com.adobe.flexbuilder.mxml.editor.ui.controls;

public interface IConstraintWidgetListener
{
	public void constraintChanged(int inIndex, int inValue);
	public void constraintAboutToChange(int inIndex);
}
