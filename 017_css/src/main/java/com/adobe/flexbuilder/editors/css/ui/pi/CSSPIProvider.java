/*
 * Supplies the property inspector for CSS editors. One CSSPropertiesModel, held in a static field
 * and created on first request, is shared by every provider instance. It is pointed at whichever
 * editor asks, and the form is built on it.
 */
package com.adobe.flexbuilder.editors.css.ui.pi;

import com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editorcore.ui.pi.IPropertyInspectorProvider;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.css.ui.pi.form.CSSForm;
import com.adobe.flexbuilder.editors.css.ui.pi.model.CSSPropertiesModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

public class CSSPIProvider implements IPropertyInspectorProvider {

    private static CSSPropertiesModel myModel;
    
    public boolean isApplicable(IEditorPart editor) {
        return  editor instanceof CSSEditor;
    }
    
    public IPropertiesModel getPropertiesModel(IEditorPart editor)
    {
        if (myModel == null)
            myModel = new CSSPropertiesModel();            

        // Runs on every request, so the shared model follows the last editor passed in, and
        // earlier callers see that change too.
        myModel.setEclipseEditor(editor);
        return myModel;
   }

    public IAttributesPanel createFormContent(IEditorPart part, Composite parent) {
        return new CSSForm(parent, getPropertiesModel(part));
    }

}
