package com.adobe.flexbuilder.editors.common.editor;

import org.eclipse.jface.text.IDocument;

/**
 * This interface allows editor to be alerted that the user stopped
 * typing and that the action script model might be ready to be
 * parsed.
 */
public interface IDoneTypingListener
{
	/**
	 * Called with the document that was current when the typing pause was detected.
	 */
	public void doneTyping( IDocument document );
}
