/*
 * Smart typing session giving its character, whether the cursor should move, and its escape
 * characters.
 */
package com.adobe.flexide.editorcore.editor;

public interface ISmartTypingSession {

	public char getChar();
	public boolean shouldMoveCursor();
	public char[] getEscapeChars();

}
