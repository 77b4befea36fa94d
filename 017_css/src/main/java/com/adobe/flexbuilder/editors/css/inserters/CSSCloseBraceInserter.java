/*
 * Supports close-brace handling for CSS under the "outdentCloseBrace" preference. canShift allows
 * it only inside a rule set found through CSSOffsetInformation on the document's CSSData, and
 * getStartOffset reports where that rule set begins.
 */
package com.adobe.flexbuilder.editors.css.inserters;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSRuleSetData;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.inserters.AbstractCloseBraceBalancer;

import org.eclipse.jface.preference.IPreferenceStore;

public class CSSCloseBraceInserter extends AbstractCloseBraceBalancer
{
    public CSSCloseBraceInserter ()
    {
        super();
    }

    protected boolean canShift (IFlexDocument doc, int offset, char c)
    {
        // if preference is unset, don't auto insert
        IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();
        // A cleared preference, a document without CSS data, or an offset outside every rule set
        // all give false.
        if (store.getBoolean("outdentCloseBrace"))
        {
            
            CSSData data;
            CSSOffsetInformation info; 
    
            if (doc instanceof ICSSDataProvider) {
                
                data = ((ICSSDataProvider)doc).getCSSData(offset);            
                info = new CSSOffsetInformation(offset, data);
                
                if (info.getRuleSet() != null) {
                	return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns the start of the rule set that contains the offset. It returns -1 when the document
     * has no CSS data or no rule set contains the offset, so -1 means no match.
     */
    protected int getStartOffset (IFlexDocument doc, int offset, char c)
    {
        if (doc instanceof ICSSDataProvider) {
            
            CSSData data = ((ICSSDataProvider)doc).getCSSData(offset);            
            CSSOffsetInformation info = new CSSOffsetInformation(offset, data);
            CSSRuleSetData ruleSet = info.getRuleSet();

            if (ruleSet != null)
            {
                return ruleSet.getStart();
            }
        }
        
        return -1;
    }
}
