/*
 * Stateful style item that adds only a fixed short description.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IStyle;

public class StStyle extends StMXMLItem implements IStyle {

    public String toShortString() {
        return "StStyle";
    }

}
