package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;

/**
 * Answers namespace and prefix questions for one document, based on its MXML version.
 */
public interface INamespaceHelper 
{

    /**
     * Returns the URI of the MXML language namespace used by this document.
     */
    public String getLanguageNamespace();

    /**
     * Returns the prefix bound to the language namespace.
     */
    public String getLanguagePrefix();
    
    /**
     * Returns the graphics namespace URI.
     */
    public String getGraphicsNamespace();

    /**
     * Returns the graphics prefix.
     */
    public String getGraphicsPrefix();
    
    /**
     * Maps a fully qualified class name to the tag name used to write it in this document.
     */
    public XMLName getTagForClass(String className);
    
    /**
     * Returns the MXML version of the document; the isMXML4orLater, isMXML4MXOnly and isSpark
     * checks are based on this value.
     */
    public MXMLVersion getVersion();

    /**
     * Returns the separator to use for the given name.
     */
    public String getSeparator(String name);
    
    /**
     * Returns <code>true</code> if the document <code>MXMLVersion</code> is 
     * MXML_4 or later.
     */
    public boolean isMXML4orLater();
    
    /**
     * Returns <code>true</code> if the document <code>MXMLVersion</code> is 
     * MXML_4_MX_ONLY.
     */
    public boolean isMXML4MXOnly();
    
    /**
     * Returns <code>true</code> if the document <code>MXMLVersion</code> is 
     * SPARK.
     */
    public boolean isSpark();

	/**
	 * Returns an object representing a wrapper for a namespace-specific
	 * builtin language, such as MXML 2009, suitable for use in MXML (2004-2006)
	 * files that may still use this namespace, especially in Standalone mode.
	 * This helps prevent the proliferation of namespace-specific
	 * "switch" statements in the code.
	 */    
    public IMXMLCoreLanguage getCoreLanguage();

    /**
     * True if the tag belongs to the language, or is one of its core types.
     */
    public boolean isLanguageOrCoreTypeTag(XMLName tagName);

	/**
	 * Returns the application root class name for this document's version.
	 */
	public String getApplicationClassName();
	
	/**
	 * Returns the windowed application root class name.
	 */
	public String getWindowedApplicationClassName();
}
