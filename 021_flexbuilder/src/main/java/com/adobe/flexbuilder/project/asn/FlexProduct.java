/*
 * Fixed product constants in a type-safe enum style; the private constructor permits only these
 * three instances, so they compare by identity when used as map keys.
 */
package com.adobe.flexbuilder.project.asn;

public final class FlexProduct
{
    private String fType;

    public static final FlexProduct FLEXBUILDER = new FlexProduct("Flex Builder"); //$NON-NLS-1$

    public static final FlexProduct CHARTS = new FlexProduct("Charts"); //$NON-NLS-1$

    public static final FlexProduct FLASHBUILDER4 = new FlexProduct("Flash Builder"); //$NON-NLS-1$

    private FlexProduct(String type)
    {
        fType = type;
    }

    /**
     * Returns the label passed to the constructor, such as "Charts".
     */
    public String toString()
    {
        return fType;
    }
}
