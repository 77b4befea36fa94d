package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.inspector.PropertiesManager;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormControlBuilder;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModelListener;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.PropertiesView;

import java.util.HashSet;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public abstract class Property implements IProperty, IPropertiesModelListener {

	/**
	 * Wraps a single attribute so it can be passed where the model expects an IAttributeHolder.
	 */
	private class AttrHolder implements IAttributeHolder {

		public AttrHolder(AttributeItem inItem) {
			fItem = inItem;
		}

		public AttributeItem getAttribute() {
			return fItem;
		}
		
		private AttributeItem fItem;
	
	}

	/**	ID for this property, this must match the ID for 
	 * 	the attribute of this property
	 */
	protected String fId = "";

	/**
	 * Label for this property
	 */
	protected String fName = "";

	/**
	 * Null until connect(). updateAttribute, disconnect and listener callbacks all require it.
	 */
	protected IPropertiesModel fModel;
	private boolean fControlCreated = false;
	/**
	 * Values accepted even when the attribute rejects them, such as fixed list entries.
	 */
	private HashSet fValidOptions = new HashSet(10);
	private boolean fListening = false;
	
	// true while this property is disconnected from its model
	private boolean fIsDisconnected;
	
	public static final int TEXT_WIDTH = 160;
	
	protected String fBinding = null;
	protected String fDefaultBindingValue = null;

	public void setId(String inId) {
		fId = inId;
	}

	public String getId() {
		return fId;
	}

	public String getName(){ return fName; }
	public void setName(String inString){
		fName = inString;
	}

	public void addValidOption(String inValue){
		fValidOptions.add(inValue);
	}

	/**
	 * Replace colons with spaces and trim the tooltip text
	 */
	public static String formatTooltip(String inTip) {
		inTip = inTip.replace(':', ' ');
		inTip = inTip.trim();
		return inTip;
	}

	/**
	 * Display the given value in this property's controls
	 * @param inValue a the new value for this property
	 */
	public abstract void setValue(String inValue);

	/**
	 * Check if a string input is usable for this property.
	 * @param inInput the string value to check
	 * @return true if the provided input is valid for this property 
	 */
	public abstract boolean isInputValid(String inInput);

	/**
	 * If the user inputs a string that cannot be set as the property on the selected
	 * item then return a string explaining the validity state of this property
	 * 
	 * The return string should contain the property field name then the reason why 
	 * the property value was invalid
	 * @return the reason why the string is invalid for this property
	 */
	public abstract String getValidationErrorMessage();

	/**
	 * Creates this property object's controls
	 * @param inParent parent the composite to hold the property objects controls
	 */
	protected abstract void createControl(Composite inParent);

	/**
	 * Reset the current this properties value to what it was 
	 * before the modification
	 */
	protected abstract void reset();

	/**
	 * compute the size of this control
	 */
	public abstract Point computeSize(int wHint, int hHint);

	/**
	 * Create the Label SWT Control held by this property
	 * @param inParent the Composite to hold the label control 
	 * @param inLabelName the value to place in the displayed Label
	 */
	protected Label createPropertyLabel(Composite inParent,String inLabelName){
		return FormControlBuilder.createLabel(inParent, inLabelName, 1);
	}

	/**
	 * Connect this property to a properties model
	 *
	 * Connecting a property view to a new model takes the following steps
	 * <OL>
	 * <LI> Call the initialize() method to initialize any fields on this view based
	 *  on the current values in the model
	 * <LI> Add this class to the list of classes on the model to receive notifications
	 */
	public void connect(Composite inParent, IPropertiesModel inModel) {
		fModel = inModel;
		// Property is now active
		fIsDisconnected = false;
		
		// we set the model and parent variables so we need to initialize this at some point
		if(!fControlCreated && inParent != null) {
		
			// ensures controls are only created once even after the disconnect/connect cycle
			createControl(inParent);
			fControlCreated = true;
			
		}else if(isDisconnected()){
			createControl(inParent);
		}
		
		// A missing attribute yields null, which each subclass's initialize must handle.
		initialize(fModel.getAttributeByName(getId()));
		// ensure that we do not add to the listening variable more than once
		if(!fListening) {
			fModel.addModelListener(this);
			fListening = true;
		}
		
		// Brings bound state up to date for the model just connected.
		if(fBinding != null){
			handleBindingChange();
		}
		
	}
	public void connect(IPropertiesModel inModel){ connect(null,inModel); }

	/**
	 * update the attribute on the properties model
	 * @param inText the value to assign to the this properties object
	 */
	protected void updateAttribute(String inText){
		if(inText ==null) inText="";
		String val = null;
		AttributeItem attr = fModel.getAttributeByName(getId());
		
		// detect whether or not the attribute is defined
		if(attr != null) {
			val = attr.getStringValue();
		} 
		
		// check to see if the value is already what we're planning to set it to
		// if it is then skip it, 
		if(val == null || !val.equals(inText)){
			// isInputValid runs first and has the side effect of setting the attribute and saving
			// the old value.
			if(!isInputValid(inText) && !fValidOptions.contains(inText)){
				showErrorDialog();
			}else{
				StringBuffer clearedValues = new StringBuffer();
				int result = fModel.setDisplayAttribute(new AttrHolder(attr), inText, clearedValues);
				// A result of 2 means other attributes were cleared. Their names are collected in
				// clearedValues for the dialog.
				if(result == 2) {
					PropertiesManager.showAttributeClearedDialog(
							attr.getTagName(), clearedValues);
				}

				if(shouldReturnFocusWhenUpdating()) {
					PropertiesView.returnFocusToPropertyView();
				}
			}
		}
	}
	
	/**
	 * The dialog runs asynchronously so it does not open inside the focus or key event that
	 * triggered it. reset() follows after the user closes the dialog.
	 */
	private void showErrorDialog(){
		Display display = PlatformUI.getWorkbench().getDisplay();
		if( (display == null) || display.isDisposed())
			return;
		display.asyncExec( new Runnable(){
			public void run(){
				String err = getValidationErrorMessage();
				if(err == null){
					err = CommonMessages.getString("Property.InvalidProperty");
				}
				MessageDialog dialog = new MessageDialog(
					MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
					CommonMessages.getString("Property.PropertyErrorTitle"), 
					null,
					err,
					MessageDialog.ERROR,new String [] {CommonMessages.getString("Property.OK")}, 0
				);
				dialog.open();	
				
				// restore the old value for this property
				reset();
			}
		});
		
		
	}

	protected abstract void initialize(AttributeItem inItem);
	/**
	 * Disconnects and allows controls to be created again on the next connect.
	 */
	public void dispose(){
		disconnect();
		fControlCreated = false;
	}
	
	/** Disconnect the property from a property model so that
	 *  updates to the model no longer affect this property's controls
	 */
	public void disconnect(){
		fIsDisconnected = true;
		
		fModel.removeModelListener(this);
		fListening = false;
	}
	
	/** Retrieve the connectedness status of this property 
	 */
	public boolean isDisconnected(){
		return fIsDisconnected;
	}
	
	///////////////////////// Property Bindings ////////////////////////////
	/**
	 * Set the property binding that this property will listen for changes on.
	 * If the binding is changed then the handleBindingChange method will be called.
	 * @param propertyName the property value that his property will be associated with
	 */
	public void setBinding(String propertyName){
		fBinding = propertyName;
		handleBindingChange();
	}
	/**
	 * The default is stored before setBinding, so handleBindingChange can already see it.
	 */
	public void setBinding(String propertyName,String defaultValue){
		fDefaultBindingValue = defaultValue;
		setBinding(propertyName);
	}
	/**
	 * Method which is automatically called when this property's
	 * binding property changes. 
	 */
	protected void handleBindingChange(){}
	
	/////////// IPropertiesModel Notification Handlers ////////////////////
	
	public void attributeChanged(IAttributeHolder inAttribute) {
		
		String tagName=inAttribute.getAttribute().getTagName();
		if(tagName.equals(this.getId())){  
		    setValue(inAttribute.getAttribute().getStringValue());
		    return;
		}else if(fBinding != null){
			if(tagName.equals(fBinding)){
				handleBindingChange();
			}
		}
	
	}

	/**	do nothing by default, nothing need happen
	 */
	public void displayComponentAboutToChange() {
	}
	
	/**	do nothing by default, nothing need happen
	 */
	public void displayComponentChanged() {
	}
	
	/**	do nothing by default, nothing need happen
	 */
	public void displayStateChanged(int inOldState, int inNewState) {
	}
	
	protected void doFocusGained() {
		// use form actions in the Properties View submenu
		if(PropertiesView.getEditorActions() != null)
		    PropertiesView.getEditorActions().useFormActions();
	}
	
	protected void doFocusLost() {
		// use form actions in the Properties View submenu
	    if(PropertiesView.getEditorActions() != null)
	        PropertiesView.getEditorActions().useFormActions();
	}
	
	/** whether to return focus to the property view after updating */
    protected boolean shouldReturnFocusWhenUpdating() {
    	return true;
    }
}
