/*
 * Common set of combo box operations, so callers can drive different combo widgets the same way;
 * getCombo exposes the underlying widget as a Composite.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public interface IComboImpl 
{
	public void addModifyListener(ModifyListener inListener);
	public void addSelectionListener(SelectionListener inListener);
	
	public Composite getCombo();
	public int getSelectionIndex();
	public String getText();
	
	public void select(int inIndex);
	public void setItems(String inItemNames[]);
	public void setText(String inString);	
}
