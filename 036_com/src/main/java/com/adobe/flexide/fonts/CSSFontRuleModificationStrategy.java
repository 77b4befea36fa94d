package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.mxmlmodel.styles.CSSRuleModificationStrategy;
import com.adobe.flexbuilder.mxmlmodel.styles.IStyleRuleAggregation;

/**
 * Used to add font properties to a CSS rule. We override
 * getStyleBlock to have the font rule be added to the end
 * of a style.
 * 
 *
 */
public class CSSFontRuleModificationStrategy extends CSSRuleModificationStrategy {
	
	public CSSFontRuleModificationStrategy(String cssTemplate) {
		super(cssTemplate);
	}
    protected IStyleBlock getStyleBlock(IStyleRuleAggregation ruleAgg)
    {
    	// The argument 1 is passed through to getLastStyleBlock, so the font rule goes into the
    	// last style block and not the block the base strategy would pick.
    	return ruleAgg.getLastStyleBlock(1);
    }

}
