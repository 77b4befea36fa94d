/*
 * Behaves exactly like InlineTextProperty except that the default value is the empty-string
 * constant, and copies keep this subclass.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

/**
 * InlineTextProperty whose default value is the empty string.
 */
public class InlineNoDefultStyleTextProperty extends InlineTextProperty {
	public InlineNoDefultStyleTextProperty(String id, String name) {
		super(id, name);
	}
	
	
	public IProperty newIPropertyFromObject() {
		return new InlineNoDefultStyleTextProperty(fId, fName);
	}
	
	
	protected String getDefaultValue() {
		return IMXMLConstants.emptyString;
	}

}
