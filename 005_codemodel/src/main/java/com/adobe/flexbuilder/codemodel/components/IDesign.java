/*
 * Gives access to a design's parsed XML document, its source string and its class path entry.
 */
package com.adobe.flexbuilder.codemodel.components;

import com.adobe.flexbuilder.codemodel.internal.project.ICMClassPathEntry;

import org.w3c.dom.Document;

public interface IDesign {
    
    public Document getDesignXml();
    
    public String getSource();

    public ICMClassPathEntry getClassPathEntry();
}
