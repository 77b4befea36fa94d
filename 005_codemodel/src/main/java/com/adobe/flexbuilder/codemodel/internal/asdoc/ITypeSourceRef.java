package com.adobe.flexbuilder.codemodel.internal.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.ICommentSourceReference;
import com.adobe.flexbuilder.codemodel.asdoc.ITypeComment;

/**
 * Reference to the comment of a type in source, together with the comments of its metadata tags.
 */
public interface ITypeSourceRef extends ICommentSourceReference, ITypeComment
{
    /**
     * @return the references to the comments of the type's metadata tags
     */
    public MetaTagCommentRef[] getMetaTagSourceRefs();
}
