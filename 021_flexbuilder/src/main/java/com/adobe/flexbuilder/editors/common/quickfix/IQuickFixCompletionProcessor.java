package com.adobe.flexbuilder.editors.common.quickfix;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Interface for the custom completion processor that manages quick fix and task list integration for the flex
 * language projects.
 */
public interface IQuickFixCompletionProcessor extends IContentAssistProcessor {
	/**
	 * Adds a provider so it can be consulted when completion proposals are needed.
	 *  
	 * @param provider
	 */
	public void addQuickFixProvider( IQuickFixProvider provider );
	
	/**
	 * Removes a provider so it is no longer consulted when completion proposals are needed.
	 *  
	 * @param provider
	 */
	public void removeQuickFixProvider( IQuickFixProvider provider );
}
