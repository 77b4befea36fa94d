package com.adobe.flexbuilder.org.xml.sax;

/**
 * Where the parser is in the document, as handed to
 * {@link ContentHandler#setDocumentLocator(Locator)}. Same contract as the standard SAX
 * interface; the parser's own locator adds character offsets
 * (see {@link com.adobe.flexbuilder.org.apache.crimson.parser.Parser2.DocLocator}).
 */
public interface Locator extends org.xml.sax.Locator
{
}
