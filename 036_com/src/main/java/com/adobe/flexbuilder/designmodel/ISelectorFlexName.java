/*
 * The contract of a selector's flex name is only toString, hashCode and equals.
 */
package com.adobe.flexbuilder.designmodel;

public interface ISelectorFlexName
{
    @Override
    String toString();

    @Override
	public int hashCode();

    @Override
    public boolean equals(Object other);
}
