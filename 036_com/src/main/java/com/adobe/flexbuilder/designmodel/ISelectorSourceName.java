package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.PrefixMap;

/**
 * Selector name as written in the source text, which may use namespace prefixes.
 */
public interface ISelectorSourceName
{
    @Override
    String toString();

    @Override
    int hashCode();

    @Override
    boolean equals(Object other);

    /**
     * Return the prefixes subject to namespaces that are used in the string
     * representation of the name.
     */
    PrefixMap getReferencedNamespaces();
}
