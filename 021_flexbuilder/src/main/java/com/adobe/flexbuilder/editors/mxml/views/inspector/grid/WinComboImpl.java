/*
 * Wraps an SWT CCombo behind IComboImpl, so each method forwards directly to the one combo created
 * in the constructor. Callers place the widget through getCombo and drive it through the listener,
 * selection and text methods.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class WinComboImpl implements IComboImpl {

	private CCombo myComboBox;
    
    public WinComboImpl(Composite inParent, int inStyles) {
    	// The style bits pass straight to CCombo, so the parent decides which combo styles apply.
    	myComboBox = new CCombo(inParent, inStyles);
    }
    
    public void addModifyListener(ModifyListener inListener) {
    	myComboBox.addModifyListener(inListener);
	}
    public void addSelectionListener(SelectionListener inListener) {
    	myComboBox.addSelectionListener(inListener);
    }
    /**
     * Returns the CCombo itself, typed only as Composite.
     */
    public Composite getCombo() {
		return(myComboBox);
	}
	public int getSelectionIndex() {
		return(myComboBox.getSelectionIndex());
	}
	public String getText() {
		return(myComboBox.getText());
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
