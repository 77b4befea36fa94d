/*
 * Gives a design both as a parsed DOM document and as source text.
 */
package com.adobe.flexbuilder.codemodel.components;

import org.w3c.dom.Document;

public interface IDesign
{
	public Document getDesignXml();
	public String getSource();

}
