package com.adobe.flexbuilder.designmodel;

import org.apache.flex.compiler.common.PrefixMap;

/**
 * Parsed selector, with a subject, style classes, an ID, a state and conditions. Several kinds of
 * name can be derived from it.
 */
public interface IStyleSelector
{
    public boolean isValid();

    public boolean equals(Object other);

    public ISelectorFullName getFullName();

    public ISelectorFlexName getFlexName();

    /**
     * The name is rendered with the given prefixes, so the text depends on the map passed in.
     */
    public ISelectorSourceName getSourceName(PrefixMap prefixes);

    /**
     * Returns the ancestor part of a descendant selector.
     */
    public IStyleSelector getAncestor();

    public String getSubject();

    public String[] getStyles();

    public String getID();

    public String getState();

    public String[] getConditions();
    
    /**
     * True if CSS namespacing conventions accept 
     * non-strict substitution of namespaces respecting same-document
     * equivalence.
     * <p>
     * FYI, until at least AS3, MXML CS was treated as uninterpreted strings
     * and thus in alignment with this flag, relaxed on original CS...
     * </p>
     */
    boolean followsFlex3Rules();

}
