package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.derived.ui.controls.TableCombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Custom implementation of a property that shows the states that an item is included in, and
 * provides a way to edit this information.
 */
public class InlineIncludeInProperty extends Property {

	/**
	 * This label stands for an empty includeIn value; it is never stored in the model and is
	 * written back as "".
	 */
	private static final String ALL_STATES_LABEL = CommonMessages.getString("InlineIncludeInProperty.AllStates"); //$NON-NLS-1$
	public static final String SEPARATOR = ","; //$NON-NLS-1$
	
	protected TableCombo fCombo;
	protected AttributeItem fItem;
	private boolean fMutli = false;
	private String fOldValue;

	/**
	 * Holds layout data given before the combo exists, until createControl applies it.
	 */
	private Object fTextData;
	private Label fLabel;

	/**
	 * The state names supplied to connect; they must be set before the superclass connect, which
	 * leads to initialize filling the combo.
	 */
	private String[] allTableItems;
	
	public InlineIncludeInProperty(String id, String name) {
		this.fId = id;
		this.fName = name;
	}
	
	public void dispose() {
        fCombo.dispose();
        
		super.dispose();
	}
	
	/**
	 * Record the fOldValue, then test validity against the AttributeItem.  AttributeItem
	 * will do model validation.
	 */
	public boolean isInputValid(String input) {
		if (fItem != null) {
			fOldValue = fItem.getStringValue();
			fItem.setValue(input);

			if (fItem.hasValidValue()) {
				return true;
			}
		}

		return false;
	}
	
	public String getValidationErrorMessage() {
		if (fItem != null) {
			return fItem.getReasonForInvalidity();
		}
		return null;
	}
	
	public void setIsMutliLine(boolean isMulti){
		fMutli = isMulti;
	}
	
	/**
	 * Simple creation of the combo control.
	 */
	protected void createControl(Composite parent) {
		fLabel = createPropertyLabel(parent, fName);
		
		fCombo = createPropertyField(parent, fMutli);
        fCombo.setData( "name", fId ); //$NON-NLS-1$

        if (fTextData != null)
			fCombo.setLayoutData(fTextData);
        
        fCombo.setToolTipText(CommonMessages.getString("InlineIncludeInProperty.ToolTip")); //$NON-NLS-1$
	}
	
	/**
	 * Sets the layout data of the combo, or keeps it until the combo is created.
	 */
	public void setIncludeInGridData(Object data) {
	    if (fCombo != null)
	    	fCombo.setLayoutData(data);
	    else
	    	fTextData = data;
	}
	
	/**
	 * Set the control visibility, and exclude hidden controls from the grid layout.
	 */
	public void setVisible(boolean visible) {
		// Only works with GridData; setting exclude takes hidden controls out of the grid layout
		// so they leave no gap.
		if (fCombo != null && !fCombo.isDisposed() && fCombo.getLayoutData() != null) {
			fCombo.setVisible(visible);
			((GridData)fCombo.getLayoutData()).exclude = !visible;
		}
		
		if (fLabel != null && !fLabel.isDisposed()) {
			fLabel.setVisible(visible);
			((GridData)fLabel.getLayoutData()).exclude = !visible;
		}
	}
	
	/**
	 * Creates the TableCombo control that forms the view for the IncludeIn property.
	 */
	protected TableCombo createPropertyField(Composite parent, boolean multi) {
		TableCombo c = new TableCombo(parent, SWT.NONE, ALL_STATES_LABEL, SEPARATOR);
        c.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				doFocusLost();
			}

			public void focusGained(FocusEvent e) {
				InlineIncludeInProperty.this.doFocusGained();
			}
        });
       
        c.setEditable(false);
        		
		return c;
	}
	
	protected void doFocusLost() {
		super.doFocusLost();

		String states = fCombo.getText();
		
		// The all-states label is turned back into an empty value before it is stored, while the
		// combo keeps showing the label.
		if (states.equals(ALL_STATES_LABEL)) {
			states = "";  //$NON-NLS-1$
			fCombo.setText(ALL_STATES_LABEL);
		}
		
		this.updateAttribute(states);
	}
	
	/**
	 * If we recieve focus and the combo is empty, remember to show the proper
	 * text.
	 */
	protected void doFocusGained() {
		super.doFocusGained();
			    
		// A blank combo is shown as all states, because empty means included in every state.
		if (fCombo.getText().trim().equals("")) { //$NON-NLS-1$
			fCombo.setText(ALL_STATES_LABEL);
		}
	}
	/**
	 * Control method that sets the value of the SWT widget itself, without influencing the underlying
	 * properties model.
	 */ 
	public void setValue(String value) {
		
		// Make sure there is a value set if empty
		if (value.equals("")) { //$NON-NLS-1$
			// A null value is not accepted here and throws.
			value = ALL_STATES_LABEL;
		}
			
		fCombo.setText(value);
	}
	
	public Point computeSize(int wHint, int hHint) {

		if (fCombo.isDisposed())
			return new Point(wHint, hHint);
		
		return fCombo.computeSize(wHint, hHint);
	}

	public Point computeLabelSize(int wHint, int hHint) {

		if (fLabel.isDisposed())
			return new Point(wHint, hHint);
		
		return fLabel.computeSize(wHint, hHint);
	}
	/**
	 * Called by the superclass, setting the AttributeItem that can be used to set or
	 * retrieve values on the properties model.
	 */
	protected void initialize(AttributeItem item) {
        // excludeFrom takes precedence: when it is specified, the combo shows the states implied
        // by excluding those listed, instead of includeIn.
        AttributeItem excludeFrom = getAttributeItem( "excludeFrom" ); //$NON-NLS-1$
        fItem = item;
	
		// clear out the combo list
		fCombo.removeAll();
		// The combo is cleared and refilled from allTableItems each time, so items left over from
		// an earlier selection do not remain.
		fCombo.setText(ALL_STATES_LABEL);
		fCombo.setItem(0, ALL_STATES_LABEL);
		fCombo.setItems(allTableItems);
		
		if (fItem != null) {
			if (!fItem.editableAsAString() && !fCombo.isDisposed()){
			    // Only disable the control if it has not been disposed.
			    fCombo.setEnabled(false);
			}
			String statesValue = item.getStringValue();
			// An attribute item with a null string value would throw here.
			if(statesValue.trim().equals("")) //$NON-NLS-1$
				statesValue = ALL_STATES_LABEL;
			
			if( excludeFrom.valueIsSpecified() )
			{
			    fCombo.setText( fCombo.getImplicitSetValues( excludeFrom.getStringValue(), ALL_STATES_LABEL ) );
				fCombo.setImplicitlyCheckedItems( excludeFrom.getStringValue() );
			}
			else
			{
			    fCombo.setText(statesValue);
	            fCombo.setCheckedItems(item.getStringValue());
			}
		}
	}
	
	/**
	 * Control method that enables / disables the UI item.
	 */
	public void setEnabled(boolean enabled) {
        fCombo.setEnabled(enabled);
	}
	
	public void setTextSize(int size){

	    GridData data = new GridData();
        data.widthHint = size;
        fCombo.setLayoutData(data);

	}
	/**
	 * Called to clean up anything after a failed set, or a reset.
	 */
	protected void reset() {
		if (fItem != null) {
			fItem.setValue(fOldValue);
			fOldValue = "";  //$NON-NLS-1$
			
			fCombo.setFocus();
		}
	}
	
	public IProperty newIPropertyFromObject() {
		// The copy does not keep the multi-line flag or the state list; connect has to supply the
		// states again.
		return new InlineIncludeInProperty(fId, fName);
	}
	public void connect(Composite parent, IPropertiesModel model, String[] allStates){
		allTableItems = allStates;
		super.connect( parent, model);
	}
	public void connect(IPropertiesModel inModel, String[] statenames) {
		allTableItems = statenames;
		super.connect(inModel);
	}

}
