package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

public class IdProperty extends InlineTextProperty
{
    public IdProperty() {
		// The id is always "id", and the label comes from CommonMessages.
		super("id", CommonMessages.getString("IdProperty.ID")); //$NON-NLS-1$  //$NON-NLS-2$
	}
    
	/**
	 * Determine whether the given ID is valid.  This checks the attribute value as well as filename compliance.
	 * 
	 * @return boolean <code>true</code> if the attribute value is a valid file name
	 * @see com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.Property#isInputValid(java.lang.String)
	 */
	public boolean isInputValid(String newValue) 
	{
		boolean retVal = super.isInputValid(newValue);
		
		if (retVal) {
			// check if it's a valid file name
			int valid = CMFactory.getASIdentifierAnalyzer().isValidFileName(newValue, "as"); //$NON-NLS-1$
			
			// Result codes 0 and 1 are both accepted; any other code rejects the id.
			if (valid == 0 || valid == 1) {
				retVal = true;
			}
			else {
				retVal = false;
			}
		}
			
		return retVal;
	}
	
	public void setIsEnabled(boolean isEnabled) {
		if (fText != null && !fText.isDisposed()) {
            fText.setEnabled(isEnabled);
        }
	}
}
