/*
 * Implements IComboImpl on top of an SWT Combo created in the given parent, forwarding each call
 * to it unchanged; getCombo returns that Combo itself, so callers can size it, lay it out, focus
 * it and attach focus or key listeners.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.utils.osnative.NativeControl;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class MacComboImpl implements IComboImpl
{
	private Combo myComboBox;
	
	public MacComboImpl(Composite inParent, int inStyle)
	{
		myComboBox = new Combo(inParent, inStyle);
		// Called right after construction, before any items, text or listeners are set on the
		// combo.
		NativeControl.setSmallControlSize(myComboBox);
	}

	public void addModifyListener(ModifyListener inListener) {
		myComboBox.addModifyListener(inListener);
	}

	public void addSelectionListener(SelectionListener inListener) {
		myComboBox.addSelectionListener(inListener);
	}

	public Composite getCombo() {
		return myComboBox;
	}

	/**
	 * Returns -1 when no item is selected, which ItemRendererCellEditor.doGetValue uses to fall
	 * back to the typed text.
	 */
	public int getSelectionIndex() {
		return myComboBox.getSelectionIndex();
	}

	public String getText() {
		return myComboBox.getText();
	}

	public void select(int inIndex) {
		myComboBox.select(inIndex);
	}

	public void setItems(String[] inItems) {
		myComboBox.setItems(inItems);
	}

	public void setText(String inString) {
		myComboBox.setText(inString);
	}
}
