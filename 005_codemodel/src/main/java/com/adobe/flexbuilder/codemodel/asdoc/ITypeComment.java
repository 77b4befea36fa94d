package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * The ASDoc comment of a class or interface, which also holds the comments of its metadata tags.
 */
public interface ITypeComment extends IComment
{
    /**
     * @return the comments of the metadata tags with the given name
     */
    public IMetaTagComment[] getMetaTagComment(String metaTagName);
}
