package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.EnumAttribute;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Properties for combo boxes, combos are setup as follows
 * <LI> {property name} [Combo box]
 */
public class InlineComboProperty  extends Property {
	
	/**
	 * Notified when the user picks a new value in the combo.
	 */
	public interface IComboChangeListener {
		void comboValueChanged(String oldValue, String newValue,IMXMLItem item, MXMLDesignEditor editor);
	}

	/**
	 * Listens on the combo for focus, keys and selection. Commits the typed or chosen value,
	 * compares it against fStoredValue, and only pushes a change when the value really differs.
	 */
	private class EventListener implements FocusListener, KeyListener, SelectionListener{
		private Combo fObject;
		/**
		 * Value shown when focus arrived or after the last commit. Focus loss compares against it
		 * to skip redundant updates.
		 */
		protected String fStoredValue="";
		/**
		 * Set while an up or down arrow key is held, so that the selection events it causes do not
		 * commit each step.
		 */
		private boolean fArrowPressed = false;
		
		public EventListener(Combo inCombo){
			fObject = inCombo;
			fObject.addKeyListener(this);
			fObject.addFocusListener(this);
			fObject.addSelectionListener(this);
		}
		
		/**
		 * A selected entry commits its actual value, which can differ from the displayed label
		 * when fActualValues is set. Otherwise the free text is committed. Nothing is written if
		 * it equals fStoredValue.
		 */
		public void focusLost(FocusEvent e){
			doFocusLost();
			int selectionIndex = getSelectedIndex();
			if(selectionIndex != -1){
				if(!getActualValue(selectionIndex).equals(fStoredValue)){
					updateAttribute(getActualValue(selectionIndex));
				}
			}else if(!getText().equals(fStoredValue)){
				updateAttribute(getText()); 
			}
			
		}
		
		/**
		 * Records the starting value so that focusLost can tell whether the user changed anything.
		 */
		public void focusGained(FocusEvent e){
			doFocusGained();
			int selectionIndex = getSelectedIndex();
			if(selectionIndex != -1){
				fStoredValue=getActualValue(selectionIndex);
			}else{
				fStoredValue= getText();
			}
			// force the focus onto the composite so it goes to its editable text controls
			((Composite)e.widget).setFocus();
		}
		
		/**
		 * Arrow keys only move the selection. Enter commits at once, even if the value is
		 * unchanged since focus was gained.
		 */
		public void keyPressed(KeyEvent e){
			if (e.keyCode==SWT.ARROW_DOWN || e.keyCode==SWT.ARROW_UP) fArrowPressed = true;
			else fArrowPressed = false;
			
			if(e.keyCode ==SWT.CR || e.keyCode == SWT.KEYPAD_CR){
				int selectionIndex = getSelectedIndex();
				String value = "";
				if(selectionIndex != -1){
					 value =getActualValue(selectionIndex);
				}else{
					value =getText();
				}
				updateAttribute(value);
				fStoredValue = value;
			}
		}
		
		public void keyReleased(KeyEvent e){
			fArrowPressed = false;
		}
		
		/**
		 * Selection caused by arrow keys is ignored until another key or Enter commits it. Mouse
		 * picks commit immediately.
		 */
		public void widgetSelected(SelectionEvent e){
			if (!fArrowPressed) widgetDefaultSelected(e);
		}
		
		/**
		 * Listeners and the attribute update run inside one edit batch so they form a single model
		 * edit. The finally block closes the batch even if a listener throws. Free text with no
		 * selected index is ignored here.
		 */
		public void widgetDefaultSelected(SelectionEvent e){
			int selectionIndex = getSelectedIndex();
			if(selectionIndex != -1){
				String value=getActualValue(selectionIndex);
				
				fModel.getMXMLModel().beginEditBatch();
				try {
					valueChanged(fStoredValue, value);
					
					// make sure that update attribute is called in the edit batch mode.
					updateAttribute(value);
				} finally {
					fModel.getMXMLModel().endEditBatch();
				}
				
				fStoredValue=value;
				
			}	
		}
			
		/**
		 * Guarded because the combo may already be disposed along with its parent.
		 */
		public void dispose(){
			if(!fObject.isDisposed()){
			fObject.removeFocusListener(this);
			fObject.removeKeyListener(this);
			fObject.removeSelectionListener(this);
			}
		}
	}
	protected Combo fCombo;
	protected AttributeItem fItem;
	protected boolean fShouldDisplay = true;
	protected Image fImage;
	protected boolean fEditable = false;
	
	private Object fCData;
	private EventListener fListener;
	private String fOldValue;
	/**
	 * Model values parallel to the combo items, taken from an EnumAttribute. When null, the
	 * displayed item text is itself the value.
	 */
	private String []fActualValues = null;
	private ArrayList fChangeListeners = new ArrayList(5);
	
	private boolean fEnabled=true;   
    
	private String fDefaultValue;
	
	public InlineComboProperty(String inId, String inName){
		this.setId(inId);
		this.setName(inName);
	}
	
	/**
	 * Notifies every registered IComboChangeListener with the current selected item and design
	 * editor. Callers depend on fModel being connected.
	 */
	public void valueChanged(String oldValue , String newValue) {
		Iterator iter = fChangeListeners.iterator();
		while(iter.hasNext()) {
			IComboChangeListener listener = (IComboChangeListener) iter.next();
			listener.comboValueChanged(oldValue,newValue,fModel.getMySelectedItem(),fModel.getMXMLEditor().getDesignEditor());
		}
	}
	
	/**
	 * Image variant. The tooltip text becomes the name, and only the image is shown instead of a
	 * label.
	 */
	public InlineComboProperty(String inId, String inToolTip, Image inImage){
   		this.setId(inId);
		fImage = inImage;
		fName = inToolTip;
		// turn label display off, only the image is displayed
		fShouldDisplay = false;
	}
	
	/**
	 * Set whether this combo is editable.
	 */
	public void setIsEditable(boolean inIsEditable){
		fEditable = inIsEditable;
	}

	public void setIsEnabled(boolean enabled) {
        fEnabled = enabled;
        if(fCombo != null){
        fCombo.setEnabled(fEnabled);
        }
    }
	
	public void setDefaultValue(String inValue){
		fDefaultValue = inValue;
	}
	
    /**
     * Check if a string input is useable for this property.
     * @param inValue the value to check
     * @return true if the provided value is valid for this property
     */
    public boolean isInputValid(String inValue){
    	// retrieve the old value before we set the new one  
		if(fItem != null){
    		// The previous value is saved for reset(). The attribute is then set to the candidate
    		// before validating it, so fItem holds the new value even when this returns false.
    		fOldValue = fItem.getStringValue();
	    	fItem.setValue(inValue);
	    	if(fItem.hasValidValue()){
	    		return true;
	    	}
		}
    	// Without an attached attribute every input is reported as invalid.
    	return false;
    }
    
    // Change the state of the show label variable
    // If this is set to false the label isnt shown, if it is set to 
    // true the label is drawn to the left of the combo
    public void setShouldDisplayLabel(boolean isDisplayed){
    	fShouldDisplay = isDisplayed;
    }
	
    /**
     * Returns null if initialize() has not set fItem.
     */
    public String getValidationErrorMessage() {
        return fItem == null ? null : fItem.getReasonForInvalidity();
    }
    
    /// Helper functions to ensure that we are Disposed Safe
    //Combo Object within the Property acts upon these SWT methods to perform its operations 
    //without conflicting with disposed objects amd cause unwanted SWT errors.
    
    protected void add(String inString){
    	if(!fCombo.isDisposed()){
    	fCombo.add(inString);
    	}
    }
    
    protected void removeAll(){
    	if(!fCombo.isDisposed()){
    	fCombo.removeAll();
    	}
    }
    
    protected boolean hasCombo() {
        if (fCombo != null) {
            return true;
        } else {
            return false;
        }
    }
    
    protected void setText(String inText){
    	if(inText!= null && !fCombo.isDisposed()){
    	fCombo.setText(inText);
    	}
    }
    
    protected String getText(){
    	return fCombo.isDisposed() ? "" : fCombo.getText();
    }
    
    /**
     * Creates the optional image label, the optional name label, then the combo. Layout data
     * stored before creation is applied once and then released.
     */
    protected void createControl(Composite inParent){
    	if(fImage != null) {
    		Label image = new Label(inParent, SWT.NONE);
    		image.setImage(fImage);
    		image.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
    		image.setToolTipText(formatTooltip(fName));
    	}
    	
    	if(fShouldDisplay && fName.length() > 0) {
    		 createPropertyLabel(inParent, fName);
    	}
    	
    	fCombo = new Combo(inParent,SWT.BORDER | SWT.DROP_DOWN);
    	NativeControl.setSmallControlSize(fCombo);
    	if(fCData != null) {
    		fCombo.setLayoutData(fCData);
    		fCData = null;
    	}
    	// set tool tip
    	fCombo.setToolTipText(formatTooltip(fName));
    	
    	fCombo.setEnabled(fEnabled);
    	
    	// add in event listener
    	fListener =new EventListener(fCombo);
    }
    
    public void addOption(String inOption){
    	add(inOption);
    }
    
    /**
     * Looks the text up among the actual values, or the item labels if there are none, and selects
     * the matching index. With no match the text is placed in the edit field instead. Null text
     * reaches item equals() and so never matches a non-null entry.
     */
    public void setValue(String inText){
    	if(fCombo == null || fCombo.isDisposed()){
    		return;
    	}
    	String [] items = fActualValues == null ? getItems() : fActualValues ;
    	for(int i=0; i < items.length; i++){
    		if(items[i] == null && inText == null || items[i].equals(inText)){
    			select(i);
    			return;
    		}
    	}
    	
    	setText(inText);
    }
    
    protected void select(int inIndex){
    	if(!fCombo.isDisposed()){
    	fCombo.select(inIndex);
    	}
    }
    
    public Point computeSize(int wHint, int hHint) {
    	return fCombo.isDisposed() ?  new Point(wHint, hHint) : fCombo.computeSize(wHint, hHint);
	}
    
    /**
     * Assumes createControl ran. fListener and fCombo are dereferenced without null checks.
     */
    public void dispose(){
    	super.dispose();
    	fListener.dispose();
    	fCombo.dispose();
    }
    
    protected String [] getItems(){
    	 return fCombo.isDisposed()? new String[0] : fCombo.getItems();
    }
    
    protected String getItem(int inIndex){
    	return fCombo.isDisposed() ?  "" : fCombo.getItem(inIndex);
    }
    
    /**
     * inIndex must be a valid combo index. With fActualValues it must also be within that array.
     */
    protected String getActualValue(int inIndex){
    	if(fActualValues != null){
    		return fActualValues[inIndex];
    	}else{
    		return getItem(inIndex);
    	}
 
    }
    protected int getSelectedIndex(){
    	return fCombo.isDisposed() ? -1 : fCombo.getSelectionIndex();
    }
    
	/**
	 * Clears the items and repopulates them from the enumeration when the attribute is an
	 * EnumAttribute. It then shows the current value, or fDefaultValue when the value is null. A
	 * null item leaves fItem and the combo contents from the previous state untouched.
	 */
	protected void initialize(AttributeItem inItem){
		
		removeAll();
		fActualValues = null;
		
		// populate the combo with enumerations from the attr
		if(inItem != null){
			if(inItem instanceof EnumAttribute) {
				EnumAttribute attr = (EnumAttribute)inItem;
				String[] enumeration = attr.getEnumerations();
				
				for(int i=0; i < enumeration.length; i++){
					add(enumeration[i]);
				}
				
				// Kept index-aligned with the enumeration labels added above.
				fActualValues = ((EnumAttribute)inItem).getActualValues();
			}
			
			// populate combo box with value in attr
			String val = inItem.getStringValue();
			if(val != null){
				setValue(val);
			}//only certain combos have a default value leave the rest blank
			else if(fDefaultValue != null){
				setValue(fDefaultValue);
			}
			fItem = inItem;
		}
		
		
		
	}
	
	/**
	 * Before the combo exists the data is kept and applied in createControl.
	 */
	public void setLayoutDataOnCombo(Object inData) {
		if(fCombo != null) {
			fCombo.setLayoutData(inData);
		}
		else {
			fCData = inData;
		}
	}
	
	/**
	 * Restores the value saved by isInputValid. The old value is cleared to "" afterwards, so a
	 * second reset writes "" to the attribute.
	 */
	protected void reset(){
		fItem.setValue(fOldValue);
		if(fOldValue != null && !fCombo.isDisposed()){
			setText(fOldValue);
		}
		fOldValue = "";
	}
	
	/**
	 * Creates a fresh, unconnected copy with the same id and name. Listeners, options and defaults
	 * are not carried over.
	 */
	public IProperty newIPropertyFromObject(){
		if(fImage != null) {
			return new InlineComboProperty(this.getId(), this.getName(), fImage);
		}else{
			return new InlineComboProperty(this.getId(), this.getName());
		}
	}
	
	public void addListener(IComboChangeListener inListener) {
		fChangeListeners.add(inListener);
	}
	
	public void removeListener(IComboChangeListener inListener) {
		fChangeListeners.remove(inListener);
	}
	
	public void setBoundsOnCombo(int x, int y, int width, int height){
		fCombo.setBounds(x, y, width, height);
	}
	
	public void setBoundsOnCombo(Rectangle inRect){
		fCombo.setBounds(inRect);
	}
	
	public void setSizeOnCombo(int width, int height){
		fCombo.setSize(width, height);
	}
}
