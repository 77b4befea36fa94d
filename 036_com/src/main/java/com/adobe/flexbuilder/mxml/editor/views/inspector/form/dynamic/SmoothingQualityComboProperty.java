/*
 * Shows a smoothing-quality combo that is enabled only while the selected component's "smooth"
 * value is "true". initialize reads smooth from the selected component. If it is not set there, it
 * falls back to the model default and then to the design view's value. attributeChanged checks
 * enablement again whenever the smooth attribute changes.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

public class SmoothingQualityComboProperty extends InlineComboProperty {

	public SmoothingQualityComboProperty(String id, String name) {
		super(id, name);
	}

	@Override
	protected void initialize(AttributeItem item) {
		
		// try to get "smooth" property from the selected component
		IComponentInstance imageComponentInstance = (IComponentInstance)fModel.getMySelectedItem();
		if (imageComponentInstance != null)
		{
			IMXMLProperty smoothProperty = imageComponentInstance.getProperty("smooth");
			if (smoothProperty != null)
			{
				// An explicitly set smooth property decides enablement directly.
				setEnabled(smoothProperty.getValue().toString());
			}
			else
			{
				// try to get the default value of smooth
				String defaultValue = fModel.getDefaultValue(fModel.getAttributeByName("smooth"));
				// if not found, try to get value of smooth from design view
				if (defaultValue == null || defaultValue.length() == 0)
					defaultValue = fModel.getEditor().getDesignEditorPart().getItemPropertyOnSelectedItem("smooth");
				
				setEnabled(defaultValue);
			}
		}
		
		super.initialize(item);
	}

	private void setEnabled(String enabled) {
		// Any value other than exactly "true", including null or empty, disables the combo.
		if ("true".equals(enabled)) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
		
	}

	/**
	 * Creates a fresh instance with the same id and name.
	 */
	public IProperty newIPropertyFromObject() {
		return new SmoothingQualityComboProperty(fId, fName);
	}

	@Override
	public void attributeChanged(IAttributeHolder inAttribute) {
		// Only a change to the smooth attribute toggles enablement; every change is still passed
		// to the superclass.
		if (((Object) inAttribute.getAttribute()).equals(getAttributeItem("smooth"))) {
			setEnabled(inAttribute.getAttribute().getStringValue());
		}
		super.attributeChanged(inAttribute);
	}
}
