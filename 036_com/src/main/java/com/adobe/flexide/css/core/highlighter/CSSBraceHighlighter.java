package com.adobe.flexide.css.core.highlighter;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.hightlighter.AbstractCloseBraceHighlighter;

/**
 * Highlights the brace that matches the brace of a CSS rule the caret is at.
 */
public class CSSBraceHighlighter extends AbstractCloseBraceHighlighter
{
    /**
     * Highlighting is offered only when the preference is on and the offset lies inside a rule set
     * of a document that can supply CSS data.
     */
    public boolean canHighlight(IFlexDocument doc, int offset, char c)
    {
        // The preference is read on every call, so switching it takes effect at once.
        if (!EditorCore.getDefault().getPreferenceStore().getBoolean("highlightBraces")) //$NON-NLS-1$
            return false;

        return getRuleSet(doc, offset) != null;
    }

    /**
     * Returns null unless both braces of the enclosing rule exist; the pair holds the start
     * offsets of the two braces.
     */
    public BracePair getBracePair(IFlexDocument doc, int offset, char c)
    {
        ICSSRuleSetData rule = getRuleSet(doc, offset);
        if (rule != null && rule.getLBraceToken() != null && rule.getRBraceToken() != null)
            return new BracePair(rule.getLBraceToken().getStart(), rule.getRBraceToken().getStart());
        return null;
    }

    private static ICSSRuleSetData getRuleSet(IFlexDocument doc, int offset)
    {
        if (!(doc instanceof ICSSDataProvider))
            return null;
        // For a CSSDocument this is the cached parse of the whole text, so repeated calls between
        // edits parse only once.
        ICSSData data = ((ICSSDataProvider)doc).getCSSData(offset);
        if (data == null)
            return null;
        // Null here means the offset is in no rule set; both public methods then decline.
        return new CSSOffsetInformation(offset, data).getRuleSet();
    }
}
