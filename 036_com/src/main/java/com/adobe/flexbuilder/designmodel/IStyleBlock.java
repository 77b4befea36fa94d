package com.adobe.flexbuilder.designmodel;

import java.util.List;

/**
 * A block of style rules. Negative positions are special insert modes, not indices.
 */
public interface IStyleBlock extends IDesignItem
{
    public final static int INSERT_RULE_AT_END = -1;

    /** Constant for using the current Selection in the Style Block or by the Parser. */
    public final static int INSERT_RULE_AFTER_SELECTION = -2;

    /** Constant for ALWAYS creating a new Rule at the end of the Block. */
    public final static int CREATE_RULE_AT_END = -3;

    /**
     * Always creates a new rule at position in a style block.
     *
     * @param selector
     *            a full CS selector for the Rule.
     * @param position
     *            A position in the Style Sheet Block's children
     * @return the newly created rule
     * @throws ModelEditException
     */
    public IStyleRule newRule(ISelectorFullName selector, int position) throws ModelEditException;

    /**
     * The requiresParse argument controls whether the new rule is parsed after it is created.
     */
    public IStyleRule newRule(ISelectorFullName selector, int position, boolean requiresParse)
	    throws ModelEditException;


    /**
     * A null bold or italic value leaves that style descriptor unset.
     */
    public IStyleRule newFontFace(String fontName, Boolean bold, Boolean italic) throws ModelEditException;

    /**
     * Returns one match for the name. findRules returns every rule with that selector.
     */
    public IStyleRule findRule(ISelectorFullName fullName);

    public List<IStyleRule> findRules(ISelectorFullName fullName);

    public List<? extends IStyleRule> getRules();

    IStyleRule findFontFace(String fontName, boolean bold, boolean italic);
}
