/*
 * Wraps a string-data model item as a stateful item, so reads and writes of its string go straight
 * to the wrapped base item.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

class StStringData extends StData implements IStringData {

    public StStringData() {}

    /**
     * Casts without a check, so a base item that is not an IStringData fails here with a
     * ClassCastException.
     */
    private IStringData getBaseItemAsType() {
        return (IStringData)getBaseItem();
    }

    public String getStringData() {
        return getBaseItemAsType().getStringData();
    }

    public String toShortString() {
        return "StStringData";
    }
    
    // Edits are passed through to the underlying model item.
    public void setStringData(String stringData) throws ModelEditException
    {
    	getBaseItemAsType().setStringData(stringData);
    }
}
