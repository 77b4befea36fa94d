/*
 * Supplies the property-inspector pieces for CSS editors: it accepts only CSS editors, hands out
 * one properties model shared by every instance and re-pointed at whichever editor asks, and
 * builds a form bound to that model.
 */
package com.adobe.flexbuilder.css.editor.ui.pi;

import com.adobe.flexbuilder.css.editor.CSSEditor;
import com.adobe.flexbuilder.css.editor.ui.pi.form.CSSForm;
import com.adobe.flexbuilder.css.editor.ui.pi.model.CSSPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editorcore.ui.pi.IPropertyInspectorProvider;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

public class CSSPIProvider implements IPropertyInspectorProvider
{
	/**
	 * Static, so every provider and every form it creates share one model; only the editor it was
	 * last pointed at is current.
	 */
	private static CSSPropertiesModel myModel;
	
	public boolean isApplicable(IEditorPart editor)
	{
		return (editor instanceof CSSEditor);
	}
	
	public IPropertiesModel getPropertiesModel(IEditorPart editor)
	{

	    // The model is created lazily on first request and reused after that.
	    if( myModel == null )
	    {
	        myModel = new CSSPropertiesModel();
	    }
	    // Re-targets the shared model at the requesting editor on each call, including calls that
	    // come through createFormContent.
	    myModel.setEclipseEditor( editor );
	    
	    return myModel;
	}

	public IAttributesPanel createFormContent(IEditorPart editor, Composite parent)
	{
		return new CSSForm(parent, getPropertiesModel(editor));
	}
}
