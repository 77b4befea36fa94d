package com.adobe.flexbuilder.codemodel.internal.asdoc;

/**
 * Reference to a comment kept in a library's documentation.
 */
public interface ISWCCommentRef extends ICommentRef
{
    /**
     * @return the comment read from the library's documentation, or null
     */
    public ASDocComment resolveSWCComment();
}
