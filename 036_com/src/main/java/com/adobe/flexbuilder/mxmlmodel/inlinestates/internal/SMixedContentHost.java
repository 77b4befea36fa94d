/*
 * Stateful wrapper that SItemFactory picks for mixed-content host base items. State filtering,
 * edit bracketing and base-item accessors come from SMXMLItem. Its own mixed-content methods do
 * not reach the base item: each returns null, and with assertions enabled each fails an assertion.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentItem;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentString;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentTag;

import java.util.List;

class SMixedContentHost extends SMXMLItem<IMixedContentHost> 
    implements IMixedContentHost
{
    public IMixedContentString doAddString(String str)
    {
        assert false;
        return null;
    }

    public IMixedContentString newChildString(String state, IDesignModel.IModelPosition modelPosition)
            throws ModelEditException
    {
        assert false;
        return null;
    }

    public IMixedContentTag newChildTag(String name, IDesignModel.IModelPosition modelPosition) throws ModelEditException
    {
        assert false;
        return null;
    }

    public List<? extends IMixedContentItem> getMixedContentChildren()
    {
        assert false;
        return null;
    }
}
