package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IStyleDefinition;

/**
 * Index of style properties, their allowed values and their defining metadata.
 */
public interface IStyleAttributeIndex extends IIndex {
    static final String ID = "styleProperties"; //$NON-NLS-1$

    String[] getStyleProperties();
    /**
     * Lists the values known for the named style property.
     */
    String[] getStyleValues(String styleName);

    /**
     * Returns the style definition that declares the given property.
     */
    IStyleDefinition getStyleMetaTag(String propertyName);
    
    /**
     * Gets handles to all known style definitions so that other places may be notified
     * if any of their properties change.
     * 
     * @return An array of all known styles.
     */
    public IStyleDefinition[] getAllStyles();

}
