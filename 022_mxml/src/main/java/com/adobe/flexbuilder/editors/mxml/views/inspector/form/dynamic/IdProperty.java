/*
 * A text property for the id attribute that adds an identifier check on top of the base text
 * validation.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.InlineTextProperty;

public class IdProperty extends InlineTextProperty
{
    public IdProperty()
    {
        super("id", CommonMessages.getString("IdProperty.ID"));     //$NON-NLS-1$   //$NON-NLS-2$
    }

    public boolean isInputValid(String str)
    {        
        boolean retVal = super.isInputValid( str );
        if(retVal)
        {
        	// The text is checked as a file name with the extension "as"; only result codes 0 and
        	// 1 count as valid.
        	int validName = CMFactory.getASIdentifierAnalyzer().isValidFileName(str, "as");
        	if (validName == 0 || validName == 1)
        		retVal = true;
        	else
        		retVal = false;
        }

        return retVal;
    }
    
    public void setIsEnabled(boolean inIsEnabled)
    {
    	// Nothing happens if the text control has not been created yet or is already disposed.
    	if (fText != null && !fText.isDisposed())
    		fText.setEnabled(inIsEnabled);
    }
}
