package com.adobe.flexbuilder.mxml.editor;

/**
 * Strings that can be used across the com.adobe.flexbuilder.mxml.editor plugin
 */
public interface ICommonStrings
{   
    /**
     * Shared constants for the editor plug-in; they only carry their literal values.
     */
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    
    public static final String COLON = ":"; //$NON-NLS-1$

    public static final String DOT = "."; //$NON-NLS-1$

    public static final String FORWARD_SLASH = "/"; //$NON-NLS-1$

    /**
     * Regex form of DOT, for String.split(), where a bare "." would match any character.
     */
    public static final String DOT_REGEX = "\\."; //$NON-NLS-1$
    
    public static final String NAME = "name"; //$NON-NLS-1$
}
