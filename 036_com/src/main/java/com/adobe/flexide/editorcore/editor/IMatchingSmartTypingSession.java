/*
 * Smart typing session that can also test whether a typed character matches it.
 */
package com.adobe.flexide.editorcore.editor;

public interface IMatchingSmartTypingSession extends ISmartTypingSession {

	public boolean isMatch(char typedChar);
}
