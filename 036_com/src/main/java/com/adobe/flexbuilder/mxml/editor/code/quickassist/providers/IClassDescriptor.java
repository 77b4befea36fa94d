package com.adobe.flexbuilder.mxml.editor.code.quickassist.providers;

import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;

/**
 * Describes which properties of a class take a generated function and what that function looks
 * like.
 */
public interface IClassDescriptor {

	/**
	 * Returns a function element based on the document and property name. This is required as the
	 * caller must be able to add positions to it. 
	 */
	public abstract IFunctionTemplateElement getFunctionElement(
			IASModel model, String propertyName);

	public abstract boolean isValidProperty(String propertyName);

}
