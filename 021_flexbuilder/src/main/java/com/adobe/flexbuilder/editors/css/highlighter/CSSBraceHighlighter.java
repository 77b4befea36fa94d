/*
 * Decides whether brace highlighting applies at an offset in a CSS document, and finds the brace
 * pair of the rule set around it. Both methods wrap the document's CSS data in a
 * CSSOffsetInformation for the offset and look up the rule set there. canHighlight checks only the
 * preference and whether a rule set exists, while getBracePair also needs both brace tokens to be
 * present and not bogus.
 */
package com.adobe.flexbuilder.editors.css.highlighter;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSRuleSetData;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.hightlighter.AbstractCloseBraceHighlighter;
import com.adobe.flexbuilder.editors.common.hightlighter.AbstractCloseBraceHighlighter.BracePair;

import org.eclipse.jface.text.IDocument;

public class CSSBraceHighlighter
extends AbstractCloseBraceHighlighter
{

    /**
     * @see com.adobe.flexbuilder.editors.common.hightlighter.AbstractCloseBraceHighlighter#canHighlight(org.eclipse.jface.text.IDocument, int, char)
     */
    public boolean canHighlight(IDocument document, int offset, char closeBrace)
    {
        // When the "highlightBraces" preference in the common plugin store is off, the method
        // returns false before fetching any CSS data.
        if (!CommonPlugin.getDefault().getPreferenceStore().getBoolean("highlightBraces"))
        {
            return false;
        }

        if (document instanceof ICSSDataProvider)
        {
            CSSOffsetInformation info = new CSSOffsetInformation(offset, ((ICSSDataProvider)document).getCSSData(offset));
            CSSRuleSetData data = info.getRuleSet();
            if (data != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * @see com.adobe.flexbuilder.editors.common.hightlighter.AbstractCloseBraceHighlighter#getBracePair(org.eclipse.jface.text.IDocument, int, char)
     */
    public BracePair getBracePair(IDocument document, int offset, char closeBrace)
    {
    	if (document instanceof ICSSDataProvider)
        {
            CSSOffsetInformation info = new CSSOffsetInformation(offset, ((ICSSDataProvider)document).getCSSData(offset));
            CSSRuleSetData data = info.getRuleSet();
            
            // If either brace of the rule set is missing or bogus, the result is null rather than
            // a pair, so canHighlight returning true does not promise that a pair can be built.
            if (data != null && data.getLBraceToken() != null && !data.getLBraceToken().isBogus() && data.getRBraceToken() != null && !data.getRBraceToken().isBogus())
            {
            	return new BracePair(data.getLBraceToken().getLocation().getStart(), data.getRBraceToken().getLocation().getStart());
            }
        }

        return null;
    }

}
