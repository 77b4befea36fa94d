package com.adobe.flexbuilder.editorcore.ui.pi;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

/** 
 * Interface for creating a PropertyInspector-based content
 *
 */
public interface IPropertyInspectorProvider {
	
	/**
	 * Checks if this provider is applicable to the specified editor.
	 * @return true if applicable, otherwise false.
	 */
    public boolean isApplicable(IEditorPart editor);
    
    /**
     * Get the properties model 
     */
    public IPropertiesModel getPropertiesModel(IEditorPart editor);
    
    /**
     * Create the form content inside the specified parent composite
     */
    public IAttributesPanel createFormContent(IEditorPart inEditor, Composite inParent) ;
}
