package com.adobe.flexide.editorcore.inserters;

import com.adobe.flexide.editorcore.processor.AbstractContextBasedProcessor;

/**
 * Auto insert processor
 */
public class AutoInsertProcessor extends AbstractContextBasedProcessor
		implements IAutoInsertProcessor {
	/**
	 * Adds a auto insert participant to this processor for a given set of content types.
	 * 
	 * @param inserter Auto insert participant
	 * @param contentTypes The content types for which to register this participant.
	 */
	public void addAutoInserter(IAutoInserter inserter, String contentTypes[]) {
		// Registers the inserter under each of the given content types, keyed by its trigger
		// characters.
		add(inserter, contentTypes);
	}
	
	/**
	 * Returns the auto insert participant for a specified context and trigger character
	 * @param contentType
	 * @param trigger
	 * @return the <code>IAutoInserter</code> which participates in the auto insert. Returns
	 * <code>null</code> if no auto insert participant can be found for the specified context and trigger.
	 */
	public IAutoInserter getAutoInserter(String contentType, char trigger)
	{
		// Gives null if no inserter matches. The cast assumes that only IAutoInserter objects were
		// registered through addAutoInserter.
		return (IAutoInserter) get(contentType, trigger);
	}
}
