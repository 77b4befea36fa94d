package com.adobe.flexbuilder.editors.common.inserters;

/**
 * Provides access to a document based context processor that will provide custom character
 * insertion behaviors that will be invoked when the character is actually inserted into 
 * the document.
 */
public interface IAutoInsertProcessor
{
	/**
	 * Adds an auto inserter that will be called when characters are inserted into the editor's document. 
	 * The <code>contentTypes</code> argument contains the proper content type used to determine if
	 * the auto-inserter should be run for the character insertion.
	 * 
	 * @param inserter Character inserter
	 * @param contentTypes Partition types to assign the auto-inserter to
	 */
	public void addAutoInserter(IAutoInserter inserter, String[] contentTypes);
	
	/**
	 * Finds an auto-inserter for the provided character and the provided content type of the current
	 * location within the source.
	 * 
	 * @param partitionType Content type of the current partition
	 * @param triggerCharacter Character that triggered the auto-inserter
	 * 
	 * @return An auto-inserter matching the provided criteria, otherwise <code>null</code>
	 */
	public IAutoInserter getAutoInserter(String partitionType, char triggerCharacter);
}
