/*
 * Defines an operation identified by the characters that trigger it.
 */
package com.adobe.flexide.editorcore.processor;

public interface ICharacterTriggerOperation {
	
	char[] getTriggerCharacters();

}
