package com.adobe.flexide.editorcore.extensions;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Interface for objects which will create implementations for the
 * {@link IContentAssistProcessor} class 
 */
public interface IContentAssistProcessorFactory {

	/**
	 * Create a new {@link IContentAssistProcessor} instance
	 * @return a newly instantiated {@link IContentAssistProcessor} 
	 * with all relevant properties set
	 */
	public IContentAssistProcessor create();
	
	/**
	 * Get the content types that this {@link IContentAssistProcessor} 
	 * will be registered for
	 * @return an array of Strings where each element corresponds to 
	 * the ID of a content type registered with the Platform
	 */
	public String[] getContentTypes();
	
} //end of interface IContentAssistProcessorFactory
