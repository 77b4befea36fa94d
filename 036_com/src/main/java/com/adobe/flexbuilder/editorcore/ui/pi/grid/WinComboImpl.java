/*
 * Adapts an SWT CCombo to the IComboImpl interface; each method forwards to the one combo created
 * in the constructor with the given parent and style.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class WinComboImpl implements IComboImpl
{

private CCombo myComboBox;

public WinComboImpl(Composite inParent, int inStyle)
{
	myComboBox = new CCombo(inParent, inStyle);
}

///////////////////////////////////////////////
// IComboImpl methods
///////////////////////////

public void addModifyListener(ModifyListener inListener)
{
	myComboBox.addModifyListener(inListener);
}

public void addSelectionListener(SelectionListener inListener)
{
	myComboBox.addSelectionListener(inListener);
}

/**
 * CCombo is itself a Composite, so callers get the live widget for layout or disposal.
 */
public Composite getCombo()
{
	return myComboBox;
}

public int getSelectionIndex()
{
	return myComboBox.getSelectionIndex();
}

public String getText()
{
	return myComboBox.getText();
}

public void select(int inIndex)
{
	myComboBox.select(inIndex);
}

public void setItems(String[] inItems)
{
	myComboBox.setItems(inItems);
}

public void setText(String inString)
{
	myComboBox.setText(inString);
}

}
