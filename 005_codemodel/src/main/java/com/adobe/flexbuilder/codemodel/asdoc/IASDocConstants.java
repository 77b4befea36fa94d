/*
 * Holds ASDoc tag names as string constants, each written with its leading "@", plus one URI
 * scheme prefix.
 */
package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Defines constants for various ASDoc tags and tag values.
 */
public interface IASDocConstants
{
    String COPY = "@copy";
    
    String EVENT_TYPE = "@eventType";
    
    String EVENT = "@event";
    
    String DEFAULT_VALUE = "@default";
    
    String ACCESSOR_READ = "@read";
    
    String ACCESSOR_WRITE = "@write";
    
    /**
     * Unlike the tag constants, this is a URI scheme prefix and not a tag name.
     */
    String ASDOC_URI = "asdoc://";
    
    String AUTHOR = "@author";
    
    String DEPRECATED = "@deprecated";
    
    String SEE = "@see";
    
    String LANGUAGE_VERSION = "@langversion";
    
    String PLAYER_VERSION = "@playerversion";
    
    String PRODUCT_VERSION = "@productversion";
    
    String PRIVATE = "@private";
    
    String THROWS = "@throws";
    
    String PARAM = "@param";
    
    String RETURN = "@return";
    
    /**
     * Matched as written, with a capital "D".
     */
    String INHERIT_DOC = "@inheritDoc";
}
