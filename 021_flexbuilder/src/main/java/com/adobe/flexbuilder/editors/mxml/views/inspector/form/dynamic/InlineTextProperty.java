/*
 * Shows one attribute as a labelled SWT text field, either single-line or wrapped multi-line, in
 * the properties form. createControl builds the label and the field, then initialize fills the
 * field from the attribute and enables it only when the attribute can be edited as a string.
 * Pressing Enter or leaving the field sends the text through performUpdate to
 * Property.updateAttribute, which validates it with isInputValid. If validation fails, the error
 * dialog calls reset to restore the value that isInputValid saved in fOldValue.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Text properties are setup as follows
 * <LI> {property name} [       Text Field     ]
 */
public class InlineTextProperty extends Property {	
	
	protected Text fText;
	protected AttributeItem fItem;
	private String fOldValue;
	private boolean fMutli = false;
	protected boolean fIsSelected = false;
	private Object fTextData;
	private Label fLabel;
	
	public InlineTextProperty(String inId, String inName){
		fId = inId;
		fName = inName;
	}
	

	/**
	 * check to see if the input is a valid value for this property
	 * @param inValue the value to check
	 * @return true if the value is valid for this property
	 */
	public boolean isInputValid(String inValue){
		// retrieve the old value before we set the new one  
		if(fItem != null){
    		// Saves the attribute's current value before writing the candidate into fItem, so that
    		// reset can put it back if validation fails. With no fItem, any input is rejected.
    		fOldValue = fItem.getStringValue();
	    	fItem.setValue(inValue);
	    	if(fItem.hasValidValue()){
	    		return true;
	    	}
		}
    	return false;
    }

	public String getValidationErrorMessage() {
		if(fItem != null) return fItem.getReasonForInvalidity();
		return null;
	}

	public void setIsMutliLine(boolean isMulti) {
		fMutli = isMulti;
	}

	public void createControl(Composite inParent){
		fLabel = createPropertyLabel(inParent,fName);
		fText = createPropertyField(inParent,fMutli);
		
		// Layout data passed to setLayoutDataOnText before the field existed is applied here,
		// replacing the GridData set in createPropertyField.
		if(fTextData != null) {
			fText.setLayoutData(fTextData);
		}
	}
	
	public void setLayoutDataOnText(Object inData) {
		if(fText != null) {
			fText.setLayoutData(inData);
		}
		else {
			fTextData = inData;
		}
	}
	
	/**
	 * On Mac OS X, force the focus onto the text field.
	 */
	protected void doFocusGained() {
		if (!fText.isDisposed() && Platform.getOS().equals(Platform.OS_MACOSX))
			fText.forceFocus();
		
		super.doFocusGained();
	}
	
	protected Text createPropertyField(Composite parent,boolean multi){
		Text text;
		// The width is fixed at TEXT_WIDTH (160) while the cell grabs excess space. Multi-line
		// fields also get a 35-pixel height hint.
		GridData data = new GridData();
		if(multi){
			text = new Text(parent ,SWT.MULTI|SWT.WRAP|SWT.BORDER);
		}else{
			text = new Text(parent,SWT.SINGLE | SWT.BORDER );
		}
	
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalSpan = 1;
		data.horizontalAlignment = SWT.BEGINNING;
		data.widthHint = TEXT_WIDTH; 
		if(multi){
			data.heightHint = 35;
		}
		text.setLayoutData(data);
		text.setToolTipText(formatTooltip(fName));
		text.addKeyListener( new KeyListener(){
			public void keyPressed(KeyEvent inEvent){
				// Enter commits the text at once and then selects it again, so further typing
				// replaces the whole value.
				if(inEvent.keyCode == SWT.CR || inEvent.keyCode==SWT.KEYPAD_CR){
					performUpdate((Text)inEvent.widget);
					if(!inEvent.widget.isDisposed()){
						((Text)inEvent.widget).selectAll();
					}
				}else if(inEvent.character == 0x01){
					((Text)inEvent.widget).selectAll();
				}
			}
			public void keyReleased(KeyEvent inEvent){
			}
		});
		// select all on focus, update the attribute when focus is lost
		text.addFocusListener( new FocusAdapter(){
			public void focusGained(FocusEvent inEvent){
				doFocusGained();
				((Text)inEvent.widget).selectAll();
			}
			// Leaving the field commits the text and clears fIsSelected, so the first click after
			// the field regains focus selects all again.
			public void focusLost(FocusEvent inEvent){
				doFocusLost();
				performUpdate((Text)inEvent.widget);
				fIsSelected = false;
			}
			
		});
		
		// select all on the first click only
        text.addMouseListener(new MouseAdapter(){
            public void mouseUp(MouseEvent inEvent){
                if(!fIsSelected){
                    ((Text)inEvent.widget).selectAll();
                    fIsSelected = true;
                }
            }
        });
        
		return text;
	}
	
	
	/**
	 * Null text is shown as empty text.
	 */
	public void setValue(String inText){
    	if(fText != null && !fText.isDisposed()){
    	fText.setText(inText == null ? "" : inText);
    	}
    }
	
	public Point computeSize(int wHint, int hHint) {
		return fText.isDisposed() ? new Point(wHint, hHint) : fText.computeSize(wHint, hHint);
	}
	
	public Point computeLabelSize(int wHint, int hHint) {
		return fLabel.isDisposed() ? new Point(wHint,hHint) : fLabel.computeSize(wHint, hHint);
	}
	
	public void dispose(){
		fText.dispose();
		super.dispose();
	}
	
	protected void initialize(AttributeItem inItem) {
		fItem = inItem;
		// With a null item the field keeps whatever it already showed. Otherwise the field is
		// enabled only if the attribute can be edited as a string, and a null value is shown as
		// empty.
		if(fItem != null){
			if(!fItem.editableAsAString()){
				if(!fText.isDisposed()){
				fText.setEnabled(false);
				}
			}else if(!fText.isDisposed()){
				fText.setEnabled(true);
			}
			
			String val = inItem.getStringValue();
			if(val == null){
				val = "";
			}
			if(!fText.isDisposed()){
			fText.setText(val);
			}
			
		}
		
	}
	void performUpdate(Text widget) {
		// updateAttribute skips values equal to the current one. Disposal is checked again after
		// it returns, because the model update runs before the selection is made.
		if(!widget.isDisposed()){
		updateAttribute(widget.getText());
		if(!widget.isDisposed()){
			widget.selectAll();
		}
		}
	}
	
	public void setTextSize(int inTextSize) {
		// Replaces the whole layout data, so the grab, alignment and height hints set in
		// createPropertyField are dropped.
		GridData data = new GridData();
		data.widthHint = inTextSize; 
		fText.setLayoutData(data);
	}
	
	protected void reset(){
		if(fItem != null) {
			// Runs after the error dialog. It writes fOldValue back into the attribute and the
			// field, showing null as empty, then clears fOldValue and returns focus to the field.
			// It does nothing without an item.
			fItem.setValue(fOldValue);
			if(fOldValue != null){
				if(!fText.isDisposed()){
				fText.setText(fOldValue);
				}
			}else{
				if(!fText.isDisposed()){
				fText.setText("");
				}
			}
			fOldValue = "";
			fText.setFocus();
		}
	}
	
	public IProperty newIPropertyFromObject(){
		// Only the id and name are copied; the multi-line flag and any pending layout data are not
		// carried over.
		return new InlineTextProperty(this.getId(), this.getName());
	}
}
