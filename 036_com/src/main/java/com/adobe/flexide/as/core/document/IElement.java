package com.adobe.flexide.as.core.document;

import com.adobe.flexide.as.core.code.IElementVisitor;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Implementors of this interface can insert their contents
 * in an AS model.
 *
 */
public interface IElement {
	/**
	 * Generates the AS content for the element.
	 * 
	 * @param document Current model in which the element needs to be added.
	 * @param location Location in the model to use for formatting / to get surrounding information
	 * from the current document object. 
	 */
	public String generate(IFlexDocument document, InsertLocation location);
	
	/**
	 * Allows the element to be visited by a visitor.
	 * 
	 * @param visitor IELementVisitor object 
	 */
	public void accept(IElementVisitor visitor);
}
