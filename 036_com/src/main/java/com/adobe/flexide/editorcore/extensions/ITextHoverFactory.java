package com.adobe.flexide.editorcore.extensions;

import org.eclipse.jface.text.ITextHover;

/**
 * Interface for objects which will create implementations for the
 * {@link ITextHover} class 
 */
public interface ITextHoverFactory {

	/**
	 * Create a new {@link ITextHover} instance
	 * @return a newly instantiated {@link ITextHover} with all relevant 
	 * properties set
	 */
	public ITextHover create();
	
	/**
	 * Get the content types that this {@link ITextHover} 
	 * will be registered for
	 * @return an array of Strings where each element corresponds to 
	 * the ID of a content type registered with the Platform
	 */
	public String[] getContentTypes();
	
} //end of interface ITextHoverFactory
