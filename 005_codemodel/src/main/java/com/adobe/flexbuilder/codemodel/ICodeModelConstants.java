package com.adobe.flexbuilder.codemodel;

/**
 * Defines constants for the usage of the code model.
 */
public interface ICodeModelConstants {
    
    /**
     * The built-in MXML namespace for Flex 1.5.
     */
    String FLEX_15_URI = "http://www.macromedia.com/2003/mxml";
    
    /**
     * The built-in MXML namespace for Flex 2.0 betas.
     */
    String FLEX_20BETA_URI = "http://www.macromedia.com/2005/mxml";
    
    /**
     * The built-in MXML namespace.
     */
    @Deprecated
    String FLEX_URI = "http://www.adobe.com/2006/mxml";

    /**
     * All "phony" types (for use anywhere that a Java type is expected) have
     * this as their "name".
     */
    String PHONY_TYPE_PREFIX = "__flexbuilder__";
    
}
