/*
 * Keeps auto-inserters keyed by content type and trigger character, storing and finding them
 * through the add and get inherited from the context-based processor.
 */
package com.adobe.flexbuilder.editors.common.inserters;

import com.adobe.flexbuilder.editors.common.processor.AbstractContextBasedProcessor;

public class AutoInsertProcessor extends AbstractContextBasedProcessor implements IAutoInsertProcessor
{
	public void addAutoInserter(IAutoInserter inserter, String[] contentTypes)
	{
		add(inserter, contentTypes);
	}

	public IAutoInserter getAutoInserter(String contentType, char triggerCharacter)
	{
		return (IAutoInserter) get(contentType, triggerCharacter);
	}
}
