package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * The ASDoc comment of a metadata tag.
 */
public interface IMetaTagComment extends IComment
{
    /**
     * @return the name of the metadata tag, as "Event"
     */
    public String getMetaTagName();
}
