/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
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
