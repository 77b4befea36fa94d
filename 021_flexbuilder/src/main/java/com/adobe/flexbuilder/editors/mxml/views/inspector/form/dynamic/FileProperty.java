/*
 * Edits an attribute value through a FileChooser control. The AttributeItem given to initialize is
 * the model: isInputValid writes each candidate into it, checks it and keeps the previous string
 * so that reset can write it back, while fileChanged passes chooser edits on to updateAttribute.
 * When the embed flag is set at control creation, every chosen path is wrapped as @Embed('...')
 * and a warning dialog may be shown first. createControl must run before computeSize, dispose,
 * initialize and reset, since they use fChooser without a null check.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.Messages;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.controls.FileChooser;
import com.adobe.flexbuilder.editors.mxml.views.inspector.controls.IFileChangedListener;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class FileProperty extends Property implements IFileChangedListener{
    
	/**
	 * Null until createControl; only setValue and setWrapInEmbed guard against that.
	 */
	private FileChooser fChooser;
    private AttributeItem fItem;
    /**
     * Item string captured by the last isInputValid call; reset writes it back to the item and
     * then sets this to "".
     */
    private String fOldValue;
    private boolean fIsEmbed;
    
    public FileProperty(String id, String name)
    {
        fIsEmbed = false;
        setId(id);
        setName(name);
    }
    

    //VCL
	public boolean isInputValid(String input)
	{
        // invalid unless the item accepts the value
        boolean retVal = false;
        
		// Without an item every input is rejected and fOldValue is left unchanged.
		if (fItem == null){
            /* do nothing */
        } else {
            // save old value
            fOldValue = fItem.getStringValue(); // need this for reset()
            
            //validate
            fItem.setValue(input);
            // The item keeps the input even when it is rejected; reset is what puts the saved
            // value back.
            if (fItem.hasValidValue()) {
                retVal = true;
			} else {
                retVal = false;
            }
		}
        
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.Property#getValidationErrorMessage()
	 */
	public String getValidationErrorMessage()
	{
		// Returns null if initialize has not supplied an item.
		return fItem == null ? null : fItem.getReasonForInvalidity();
	}
	
	//VCL
	protected void createControl(Composite parent) {
        //Label
        createPropertyLabel(parent, fName);
        
        //file chooser
        fChooser = new FileChooser(parent, fModel);
        // The chooser and its inner field both fill horizontally, grab extra width and are centred
        // vertically.
        fChooser.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        fChooser.setLayoutDataOnField(new GridData(GridData.FILL, GridData.CENTER, true, false));
        
        //add tooltip
        fChooser.setToolTipText(formatTooltip(fName));
        // Chooser edits arrive in fileChanged, which forwards the new string to updateAttribute.
        fChooser.addFileChangedListener(this);
        fChooser.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
                doFocusGained();
            }

            public void focusLost(FocusEvent e) {
                doFocusLost();
            }
        });     
        fChooser.setIsEmbed(fIsEmbed);
        // The processor is attached only if the flag is already true here; a later setWrapInEmbed
        // changes the chooser's flag but adds or removes no processor.
        if (fIsEmbed) {
	        fChooser.setFilePostProcessor(new FileChooser.IFilePostProcessor() {
	            public String process(String inValue) {
	            	showRefreshDialog();
	                // For example "images/logo.png" becomes "@Embed('images/logo.png')"; the
	                // dialog runs before the wrapped value is returned.
	                return new StringBuffer("@Embed('").append(inValue).append("')").toString();  //$NON-NLS-1$  //$NON-NLS-2$
	            }
	            
	            private void showRefreshDialog() {
	                // The dialog appears only while this preference is true; pressing OK with the
	                // toggle checked turns it off for later choices.
	                if (CommonPlugin.getDefault().getPreferenceStore().getBoolean("prefDialogRefreshDV")) { //$NON-NLS-1$
	                    // Index of the only button in the label array, also used as the default
	                    // button.
	                    final int OK_BUTTON = 0;
	                    final MessageDialogWithToggle warnDialog= new MessageDialogWithToggle(
	                            MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
	                            Messages.getString("BlueBox.RefreshDVTitle"), //$NON-NLS-1$
	                            null,
	                            Messages.getString("BlueBox.RefreshDVAfterChange"), //$NON-NLS-1$
	                            MessageDialog.WARNING, 
	                        	new String[] { IDialogConstants.OK_LABEL },
	                        	OK_BUTTON, 
	                            com.adobe.flexbuilder.editors.common.editor.Messages.getString("AbstractFlexEditor.NoProjectToggle"), false); //$NON-NLS-1$
	                    
	                  
	                    // open returns the pressed button's index, so closing the dialog another
	                    // way leaves the preference set.
	                    int sel= warnDialog.open();
	                    if (sel == OK_BUTTON && warnDialog.getToggleState()) 
	                    {
	                        CommonPlugin.getDefault().getPreferenceStore().setValue("prefDialogRefreshDV", false); //$NON-NLS-1$
	                    }
	                }
	            }
	        });
        }
        
    }
	
    public void fileChanged(String newValue) {
        updateAttribute(newValue);
    }
	
    //VCL
	public void setValue(String value)
	{
        // Before createControl the value is dropped; initialize supplies it once the chooser
        // exists.
        if (fChooser != null) fChooser.setInitialValue(value); 
		
	}

	/*** Do not ask the FileChooser for its size if it is disposed */
	public Point computeSize(int wHint, int hHint) 
    {
        // A disposed chooser cannot be measured, so the hints are returned as the size.
        if(fChooser.isDisposed()){
            return new Point(wHint, hHint); 
        } 
        else{
            return fChooser.computeSize(wHint, hHint);	// ask the file chooser for its preferred size
        }
	}
	
	//VCL
	public void dispose(){
	    fChooser.dispose();
	}
	
	protected void initialize(AttributeItem item)
	{
		fItem = item;
        
        if (fItem != null) {
            String initialValue = item.getStringValue();
            // A missing attribute value is shown as an empty field.
            if (initialValue == null) {
	            initialValue = ""; //$NON-NLS-1$
            }
            fChooser.setInitialValue(initialValue);
        }
	}

	//VCL
	protected void reset() {
        // set back to old value
        fItem.setValue(fOldValue);
        
        // only do work on control if it exists
        if (fOldValue != null) {
            // The item is restored first; the control is updated only when there is a saved value
            // and the chooser is still alive.
            if(!fChooser.isDisposed()){
                setValue(fOldValue);
            }
        }
	            
        // can't reuse old value, so just clobber
        fOldValue = ""; //$NON-NLS-1$
		
	}
	
	//VCL
	public IProperty newIPropertyFromObject()
	{
		// The copy carries id, name and embed flag but no chooser, item or saved value, so it must
		// be connected and given controls anew.
		FileProperty fileProperty = new FileProperty(fId, fName);
		fileProperty.setWrapInEmbed(fIsEmbed);
		return fileProperty;
	}
	
	public void setWrapInEmbed(boolean isEmbed)
	{
		fIsEmbed = isEmbed;
		// Before createControl only the field is set; createControl passes it to the chooser.
		if (fChooser != null) {
			fChooser.setIsEmbed(isEmbed);
		}
	}
	
}
