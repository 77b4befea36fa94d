package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.dialogs.DesignViewRefreshDialog;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.FileChooser;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.IFileChangedListener;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The File property is like the text property, only has a button that opens a
 * dialog for selecting files
 */
public class FileProperty extends Property implements IFileChangedListener {
	private FileChooser fChooser;
	private AttributeItem fItem;
	private String fOldValue;
	private boolean fIsEmbed = false;
	private String fToolTip;

	/**
	 * @param id ID of the property
	 * @param name Name of the property
	 */
	public FileProperty(String id, String name) {
		setId(id);
		setName(name);
		fToolTip = name;
	}
	
	/**
	 * @param id ID of the property
	 * @param name Name of the property
	 * @param toolTip the tool tip for the property
	 */
	public FileProperty(String id, String name, String toolTip) {
		setId(id);
		setName(name);
		fToolTip = toolTip;
	}

	/**
	 * @return true if the input is a valid value for the property
	 */
	@Override
	public boolean isInputValid(String input) {
		// Validation writes the input into the item, so a rejected value stays set until reset()
		// restores fOldValue.
		if (fItem != null) 
		{
		    // Remember the previous value so reset() can restore it
		    fOldValue = fItem.getStringValue();
		    fItem.setValue(input);
		                        
		    if (fItem.hasValidValue()) {
		        return true;
		    }
		}
		
		return false;
	}
	
	/**
	 * @return A valid error message for the property
	 */
	@Override
	public String getValidationErrorMessage() {
		// Returns null if initialize() has not set fItem.
		return fItem == null ? null : fItem.getReasonForInvalidity();
	}

	@Override
	protected void createControl(Composite parent) {
		createPropertyLabel(parent, fName);
		fChooser = new FileChooser(parent);
		fChooser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fChooser.setLayoutDataOnField(new GridData(SWT.FILL, SWT.CENTER, true, false));
				
		fChooser.setToolTipText(formatTooltip(fToolTip));
		fChooser.addFileChangedListener(this);
		
		fChooser.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent e) {
				doFocusGained();
			}

			public void focusLost(FocusEvent e) {
				doFocusLost();				
			}
			
		});
		
		// Every value the chooser produces passes through FilePostProcessor before it is used.
		fChooser.setFilePostProcessor(new FilePostProcessor());
	}
	
	@Override
	public void setEnabled(boolean enabled) {
	    fChooser.setEnabled(enabled);
	}
	
	/**
	 * Passes the changed file path on to updateAttribute(..)
	 *   
	 * @param filePath The file path that has been changed
	 */
	@Override
	public void fileChanged(String filePath) {
		updateAttribute(filePath);
	}

	protected class FilePostProcessor implements FileChooser.IFilePostProcessor {
	    
        /**
         * This is where we wrap the filename in an embed() call
         */
        public String process(String inValue) {
            boolean isFXG = false;
            
            // The ".fxg" check ignores case and strips the extension; FXG paths are never wrapped
            // in embed() even when fIsEmbed is set.
            if (inValue != null && inValue.toLowerCase().endsWith(".fxg")) {
                isFXG = true;
                inValue = inValue.substring(0, 
                        inValue.length()-".fxg".length());
            }
            
            // A null value skips wrapping and is passed to getNonEmbedPath as is.
            if (fIsEmbed && inValue != null && !isFXG) {

                // Show the design view refresh dialog
                DesignViewRefreshDialog.showRefreshDialog();
                
                return fModel.wrapInEmbed(inValue);
            }
            
            inValue = PathUtility.getNonEmbedPath(inValue, fModel.getProject());
            
            return inValue;
        }
    }

	public void setValue(String value) {
		if ( fChooser != null )
			fChooser.setInitialValue(value);	
	}
	
	/**
	 * @return the preferred size of the file chooser
	 */
	 @Override
	 public Point computeSize( int wHint, int hHint ) {
	     // After disposal the hints are echoed back, so a layout pass does not query a dead
	     // widget.
	     if (fChooser.isDisposed()) {
	         return new Point(wHint, hHint);
	     }
	   return fChooser.computeSize(wHint, hHint);
	 }
	 
	public void dispose() {
		fChooser.dispose();
		super.dispose();
	}
	
	/**
	 * createControl() must run first, because a non-null item is pushed into fChooser; a null
	 * value is shown as an empty string.
	 */
	protected void initialize(AttributeItem item) 
	{
		fItem = item;

		if ( fItem != null )
		 {
			String stringValue = fItem.getStringValue();
			
			if ( stringValue == null )
			    stringValue = "";
			    
			fChooser.setInitialValue(stringValue);
		}
	}
	
	protected void reset() 
	{
		// Relies on isInputValid() having recorded fOldValue; after one reset it is "", so a
		// second reset writes an empty value.
		fItem.setValue(fOldValue);
		
		// Restore the previous value in the chooser while it is still alive
		if ( fOldValue != null && !fChooser.isDisposed()) 
			fChooser.setInitialValue(fOldValue);
		
		fOldValue = "";
	}
	
	public IProperty newIPropertyFromObject() {
	    // Only id, name and the embed flag are copied; a custom tooltip reverts to the name.
	    FileProperty f = new FileProperty(this.fId, this.fName);
	    f.setWrapInEmbed(fIsEmbed);
	    return f;
	}

    public void setWrapInEmbed(boolean inValue) {
        fIsEmbed = inValue;
    }
}
