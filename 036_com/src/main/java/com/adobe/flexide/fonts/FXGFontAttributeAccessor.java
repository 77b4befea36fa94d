/*
 * Reads font attributes from the SAX attributes of the element being parsed and writes new values
 * into the element the XML writer is emitting, so reads see the input document and writes go to
 * the output.
 */
package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.mxml.core.utils.SimpleXMLWriter;

import java.io.IOException;

import org.xml.sax.Attributes;

/**
 * A FXG specific IAttributeAccessor allowing access to attributes
 * in an actively parsed stream
 *
 */
public class FXGFontAttributeAccessor implements IAttributeAccessor {

    protected Attributes atts;
    protected SimpleXMLWriter xmlWriter;

    public FXGFontAttributeAccessor(Attributes atts, SimpleXMLWriter xmlWriter) {
        this.atts = atts;
        this.xmlWriter = xmlWriter;
    }

    public String getAttributeValue(String attName) {
        return atts.getValue(attName);
    }

    public void setAttributeValue(String attName, String attValue) {
        // A null value or a missing writer (a read-only visit) leaves the output unchanged, and
        // write failures are logged instead of thrown.
        if (attValue != null && xmlWriter != null) {
            try {
                xmlWriter.addAttribute("", attName, attValue);
            }
            catch (IOException e) {
                GlobalLog.log("AttributeAccessor.setAttributeValue(): couldn't set value", e);
            }
        }
    }

}
