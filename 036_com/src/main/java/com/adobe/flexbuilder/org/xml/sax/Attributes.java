package com.adobe.flexbuilder.org.xml.sax;

/**
 * The attributes of an element, as reported to a {@link ContentHandler} of the program's
 * patched SAX parser. Same contract as the standard SAX interface.
 */
public interface Attributes extends org.xml.sax.Attributes
{
}
