/*
 * Hides which combo widget is used, so cell editors can drive a native Combo or another
 * Composite-based combo through the same calls and reach the widget via getCombo.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public interface IComboImpl
{
	Composite getCombo();
	void setItems(String[] inItems);
	void addSelectionListener(SelectionListener inListener);
	void addModifyListener(ModifyListener inListener);
	int getSelectionIndex();
	void select(int inIndex);
	String getText();
	void setText(String inString);
}
