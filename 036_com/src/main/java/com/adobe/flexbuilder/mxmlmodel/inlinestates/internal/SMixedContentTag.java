/*
 * Stateful wrapper for a tag inside mixed content. Only shortDescription reaches the base tag. The
 * child, string and attribute methods do none of their work here: they return null or nothing, and
 * with assertions enabled they fail an assertion. State filtering, edit bracketing, IDs and source
 * offsets come from SMXMLItem, so the tag shows, hides and reports its position like any other
 * stateful item.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IAttribute;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentItem;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentString;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentTag;

import java.util.Collection;
import java.util.List;

class SMixedContentTag extends SMXMLItem<IMixedContentTag> implements IMixedContentTag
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

    public String getAttributeStringValue(String name)
    {
        assert false;
        return null;
    }
    
    public void removeAttribute(String name) throws ModelEditException 
    {
        assert false;
    }

    public void setAttribute(String xmlName, String string) throws ModelEditException
    {
        assert false;
    }

    public String getAttributeValue(String name)
    {
        assert false;
        return null;
    }

    public Collection<IAttribute> getAllAttributes()
    {
        assert false;
        return null;
    }
    
    /**
     * The description is taken unchanged from the base tag.
     */
    public String shortDescription()
    {
        return getBaseItemAsType().shortDescription();
    }
}
