/*
 * Implements IComboImpl by wrapping an SWT Combo. Every method forwards straight to that widget,
 * and getCombo returns it, since a Combo is a Composite.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import com.adobe.flexbuilder.utils.osnative.NativeControl;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class MacComboImpl implements IComboImpl 
{
	private Combo myComboBox;
	
	/**
	 * Creates the Combo with the caller's style and passes it to NativeControl.setSmallControlSize
	 * right away, before any items or listeners are added.
	 */
	public MacComboImpl(Composite inParent, int inStyle) 
	{
		myComboBox = new Combo(inParent, inStyle);
		NativeControl.setSmallControlSize(myComboBox);
	}
	
	public void addModifyListener(ModifyListener inListener) 
	{
		myComboBox.addModifyListener(inListener);
	}
	
	public void addSelectionListener(SelectionListener inListener) 
	{
		myComboBox.addSelectionListener(inListener);
	}
	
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
