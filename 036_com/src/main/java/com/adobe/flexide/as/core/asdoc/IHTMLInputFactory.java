package com.adobe.flexide.as.core.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Builds IHTMLInput objects from a definition comment or from a document offset; setBuildFullHTML
 * controls whether the output is a full page or a fragment.
 */
public interface IHTMLInputFactory
{
    /**
     * Builds a IHTMLInput object for the asdoc associated with a definition 
     * in the source code.
     * @param asDocComment An IDefinitionComment object.
     * @return A IHTMLInput object.
     */
	IHTMLInput build(IDefinitionComment asDocComment);

	/**
	 * Builds a IHTMLInput object for the asdoc associated with a definition 
     * at a particular location in the source file.
	 * @param document An IFlexDocument object.
	 * @param offset A offset in the document.
	 * @return A IHTMLInput object.
	 */
	IHTMLInput build(IFlexDocument document, int offset);

	/**
	 * Sets whether the HTML generated is just a fragment or a full HTML.
	 * @param flag False if you just need a inner div or true if you need a complete HTML document.
	 */
	void setBuildFullHTML(boolean flag);
}
