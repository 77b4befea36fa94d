package com.adobe.flexbuilder.dcrad.ui.wizard;

/**
 * These are strings common to anything from the Data Integration Wizard
 */
public interface CommonStrings {

    /**
     * Credential fields are compared against this with equals() to detect an empty username.
     */
    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    public static final String ARRAY_SUFFIX = "[]"; //$NON-NLS-1$
    public static final String A_TAG_END = "</A>"; //$NON-NLS-1$
    public static final String A_TAG_BEGIN = "<A>"; //$NON-NLS-1$
    public static final String SYMBOL_EQUALS = "="; //$NON-NLS-1$
    public static final String SYMBOL_PIPE = "|"; //$NON-NLS-1$
    public static final String FORWARD_SLASH = "/"; //$NON-NLS-1$
    public static final String DOUBLE_COLON = "::"; //$NON-NLS-1$
    
}
