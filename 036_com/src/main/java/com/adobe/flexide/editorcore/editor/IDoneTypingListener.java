/*
 * Callback that receives the Flex document once typing in it counts as finished.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.document.IFlexDocument;

public interface IDoneTypingListener {

    public void doneTyping(IFlexDocument document);
}
