package com.adobe.flexbuilder.debug.preferences;

/**
 *  Interface for UI preferences related to debugging
 */
public interface IFlexDebugUIPreferences
{
    /**
     * Whether to display fully qualified type names
     * @return true if type names are to be displayed fully qualified
     */
    public boolean isDisplayQualifiedTypeNames();
    
    /**
     * Whether to display numeric values in hexadecimal format
     * @return true if numeric values are to be displayed in hexadecimal
     */
    public boolean isDisplayHex();
}
