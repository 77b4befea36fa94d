package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.cssutils.css.Rule;

/**
 * Wraps a StyleRule. setup passes in the language level used to parse it.
 */
public interface IStyleRulePrivate extends IStyleRule
{
    /**
     * Called right after StyleBlock.newRule is called.
     * 
     * @param rule
     *            Rule that this describes.
     * @param semanticParent
     *            IDesignItem parent
     * @param block
     *            StyleBlock
     */
    public void setup(Rule rule, IDesignItem semanticParent, StyleBlock block, int languageLevel);

    /**
     * Returns the StyleRule instance for which this wrapper was created. ONLY
     * USE THIS IF YOU KNOW WHAT YOU'RE DOING.
     */
    public StyleRule getStyleRule();

    /**
     * Rebinds the wrapper to a different StyleRule.
     */
    public void setStyleRule(StyleRule styleRule);

    /**
     * Returns an identifying label for the rule.
     */
    public String getMoniker();
}
