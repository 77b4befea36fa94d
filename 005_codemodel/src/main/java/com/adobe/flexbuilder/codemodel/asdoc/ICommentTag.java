package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * An ASDoc tag of a comment, such as "@param" or "@see", with its values.
 */
public interface ICommentTag
{
    /**
     * @return the tag's name without the "@"
     */
    public String getTagName();

    /**
     * @return every value given to the tag, in source order
     */
    public ITagValue[] getValues();

    /**
     * @return the first value of the tag, or null if it has none
     */
    public ITagValue getValue();
}
