/*
 * Decides whether braces may be highlighted and where the braces are. Highlighting is allowed only
 * when the "highlightBraces" preference is on and the document can supply CSSData. Both methods
 * find the rule set around the offset through CSSOffsetInformation: canHighlight reports whether
 * one exists, and getBracePair returns the positions of its braces.
 */
package com.adobe.flexbuilder.editors.css.highlighter;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSRuleSetData;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.hightlighter.AbstractCloseBraceHighlighter;

import org.eclipse.jface.preference.IPreferenceStore;

public class CSSBraceHighlighter extends AbstractCloseBraceHighlighter
{
    public CSSBraceHighlighter ()
    {
    }

    public boolean canHighlight (IFlexDocument doc, int offset, char c)
    {
        // Do we have the highlighter turned on?
        IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();
        boolean shouldInsert = store.getBoolean("highlightBraces"); 
        if (shouldInsert == false) {
        	return false;
        }
        
        CSSData data;
        CSSOffsetInformation info; 

        // Documents that cannot provide CSS data, and offsets outside every rule set, give false.
        if (doc instanceof ICSSDataProvider) {
            
            data = ((ICSSDataProvider)doc).getCSSData(offset);            
            info = new CSSOffsetInformation(offset, data);
            
            if (info.getRuleSet() != null) {
            	return true;
            }
        }
        
        return false;
    }
    
    public BracePair getBracePair (IFlexDocument doc, int offset, char c)
    {
        BracePair retVal = null;
        
        if (doc instanceof ICSSDataProvider) {
        	CSSData data = ((ICSSDataProvider)doc).getCSSData(offset);            
        	CSSOffsetInformation info = new CSSOffsetInformation(offset, data);
            CSSRuleSetData rule = info.getRuleSet();

            if (rule != null) 
            {
                // A pair is built only when both braces exist and neither is bogus; otherwise null
                // is returned. Both positions are token start offsets, so a rule whose "{" starts
                // at 5 and whose "}" starts at 40 gives the pair (5, 40).
                if (rule.getLBraceToken() != null && rule.getLBraceToken().isBogus() == false) 
                {
                    if (rule.getRBraceToken() != null && rule.getRBraceToken().isBogus() == false) 
                    {
                        retVal = new BracePair(rule.getLBraceToken().getLocation().getStart(), rule.getRBraceToken().getLocation().getStart());
                    }
                }
            }
        }
        
        return retVal;
    }
}
