/*
 * An inline text property bound to the "id" attribute whose validation adds an ActionScript
 * identifier check on top of the base text check; setIsEnabled changes the text widget only while
 * it exists and is not disposed.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineTextProperty;

public class IdProperty extends InlineTextProperty
{
    public IdProperty()
    {
        super("id", CommonMessages.getString("IdProperty.ID"));
    }

    @Override
    public boolean isInputValid(String input)
    {
        boolean retVal = super.isInputValid(input);
        if(retVal)
        {
            // The raw input is checked as a file name with extension "as"; input that fails the
            // base check never reaches the analyzer.
            int validName = CMFactory.getASIdentifierAnalyzer().isValidFileName(input, "as");
            // only the analyzer results 0 and 1 are accepted as valid names
            if(validName == 0 ||
               validName == 1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return retVal;
    }

	public void setIsEnabled(boolean enabled) {
		if(fText != null && !fText.isDisposed())
			fText.setEnabled(enabled);
	}
}
