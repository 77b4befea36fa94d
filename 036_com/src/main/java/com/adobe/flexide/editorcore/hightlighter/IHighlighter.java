package com.adobe.flexide.editorcore.hightlighter;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.processor.ICharacterTriggerOperation;

import org.eclipse.jface.text.IRegion;

/**
 * An object which contains the behavior for highlighting content in an 
 * {@link com.adobe.flexide.editorcore.document.IFlexDocument}.
 * <code>IHighlighter</code> is notified when its trigger character occurs. Upon
 * trigger the <code>IHighlighter</code> may execute and return a <code>
 * IRegion</code> into the <code>IFlexDocument</code> which has been determined 
 * to require highlighting.
 */
public interface IHighlighter extends ICharacterTriggerOperation {
    /**
     * Invoked when the trigger character occurs in the document.
     * 
     * @param document
     *            the current file's document
     * @param offset
     *            the offset where the trigger character occurs; the trigger is
     *            <i>before</i> the character
     * @param trigger
     *            the triggering character
     * @return an {@link org.eclipse.jface.text.IRegion} containing the text region to highlight;
     *         if nothing is to be highlighted, returns <code>null</code>
     */
    public IRegion run(IFlexDocument document, int offset, char trigger);

    /**
     * Tells how the offset passed to run relates to the trigger character. For example, 0 means
     * the offset is just before the trigger.
     */
    public int getAnchor();
}
