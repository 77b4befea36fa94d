/* Stand-in for the program's patched SAX parser library (a patched Crimson parser repackaged under
 * com.adobe.flexbuilder, not in the tree and not served anywhere): a reader over the JDK's SAX parser
 * that also tells the character offsets of each tag. */
package com.adobe.flexbuilder.org.xml.sax;

/**
 * The attributes of an element, as reported to a {@link ContentHandler} of the program's
 * patched SAX parser. Same contract as the standard SAX interface.
 */
public interface Attributes extends org.xml.sax.Attributes
{
}
