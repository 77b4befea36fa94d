/*
 * The selector name passed to IStyleBlock.newRule and findRule, defined only by toString, hashCode
 * and equals.
 */
package com.adobe.flexbuilder.designmodel;

public interface ISelectorFullName
{
    @Override
    public String toString();

    @Override
    public int hashCode();

    @Override
    public boolean equals(Object other);
}
