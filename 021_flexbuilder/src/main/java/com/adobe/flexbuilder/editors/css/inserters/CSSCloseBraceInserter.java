/*
 * Gives the close-brace balancer its CSS-specific answers: whether a typed close brace may be
 * shifted, and where the enclosing rule set starts. Both look up the rule set containing the
 * offset through the document's CSS data. Outside any rule set, or when the document has no CSS
 * data, the answers are false and -1.
 */
package com.adobe.flexbuilder.editors.css.inserters;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSRuleSetData;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.inserters.AbstractCloseBraceBalancer;

import org.eclipse.jface.text.IDocument;

public class CSSCloseBraceInserter
    extends AbstractCloseBraceBalancer
{


    public CSSCloseBraceInserter()
    {
        super();
    }

    
    protected boolean canShift(IDocument document, int offset, char closeBrace)
    {
    	// Shifting is turned off outright when the "outdentCloseBrace" preference is off.
    	if (!CommonPlugin.getDefault().getPreferenceStore().getBoolean("outdentCloseBrace"))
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
     * The offset to get to, but not including when indents
     * should be removed.
     */
    protected int getStartOffset(IDocument document, int offset, char closeBrace)
    {
        if (document instanceof ICSSDataProvider)
        {
            CSSOffsetInformation info = new CSSOffsetInformation(offset, ((ICSSDataProvider)document).getCSSData(offset));
            CSSRuleSetData data = info.getRuleSet();
            if (data != null)
            {
               // The rule set's start bounds the indent removal, and -1 below means no rule set
               // was found.
               return data.getStart();
            }
        }

        return -1;
    }

}
