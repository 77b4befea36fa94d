/*
 * Wraps other-tag base items; the short string adds the tag's name straight after the class-based
 * text.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.mxmlmodel.IOtherTag;

class SOtherTag extends SMXMLItem<IOtherTag> implements IOtherTag
{
    @Override
    public String toShortString()
    {
        return super.toShortString() + getName().getName();
    }
}
