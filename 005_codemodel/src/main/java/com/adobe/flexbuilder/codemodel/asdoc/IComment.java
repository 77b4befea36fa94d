package com.adobe.flexbuilder.codemodel.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;

/**
 * Defines some methods used for accessing ASDoc documentation.
 */
public interface IComment
{
    /**
     * Get the description component of the ASDoc comment.
     * 
     * @param guard The recursion guard
     * @return The description
     */
    String getDescription(RecursionGuard guard);

    /**
     * Get all the ASDoc comment tags for this comment.
     * 
     * @return The comment tags
     */
    ICommentTag[] getAllCommentTags();
    
    /**
     * Looks up a single tag of this comment by its name.
     */
    ICommentTag getTagByName(String name);
}
