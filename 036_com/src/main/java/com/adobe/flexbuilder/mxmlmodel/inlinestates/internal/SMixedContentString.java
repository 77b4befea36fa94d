/*
 * Stateful wrapper for a mixed-content string; the text, its short description and its indented
 * toString all come from the base MixedContentString.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentString;
import com.adobe.flexbuilder.mxmlmodel.MixedContentString;

class SMixedContentString extends SMXMLItem<MixedContentString> implements IMixedContentString
{
    public String getStringData()
    {
        return getBaseItemAsType().getStringData();
    }

    /**
     * The new text is not passed to the base item, so the string stays as it was.
     */
    public void setStringData(String str) throws ModelEditException
    {
        assert false;
    }
    
    public String shortDescription()
    {
        return getBaseItemAsType().shortDescription();
    }
    
    @Override
    public String toString(String indent)
    {
        return getBaseItemAsType().toString(indent);
    }
}
