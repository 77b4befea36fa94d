package com.adobe.flexbuilder.editors.common.processor;

/**
 * Interface to be exported by any helper that wants to act on a trigger character
 */
public interface ICharacterTriggerOperation {

	/**
	 * Return the characters that we want this thing to react to
	 * 
	 * @return All of the characters that we want to trigger on.
	 */
	public char[] getTriggerCharacters();
}
