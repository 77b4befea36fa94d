package com.adobe.flexbuilder.codemodel;

/**
 * The StandardConfiguration describes a default configuration for
 * what file types to parse and index.
 */
public class StandardConfiguration implements ICMConfiguration
{
    /**
     * @see com.adobe.flexbuilder.codemodel.ICMConfiguration#isIndexable(com.adobe.flexbuilder.codemodel.ICMConfiguration.Indexable)
     */
    @Override
    public boolean isIndexable(Indexable indexable)
    {
    	// Every indexable kind is enabled, so this configuration never excludes a file type from
    	// indexing.
    	return true;
    }
    
    /**
     * @see com.adobe.flexbuilder.codemodel.ICMConfiguration#isParsable(com.adobe.flexbuilder.codemodel.ICMConfiguration.Parsable)
     */
    @Override
    public boolean isParsable(Parsable sourceFile)
    {
    	// Every parsable kind is enabled as well; override either method to switch off a type.
    	return true;
    }
}
