package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.asdoc.IASDocTag;
import org.apache.flex.compiler.common.RecursionGuard;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;
import com.adobe.flexbuilder.codemodel.asdoc.ITagValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the code model's comment references as the compiler's ASDoc comments: the compiler keeps
 * the references its parser delegate made, and reads their text and tags through this view.
 */
class CommentTagAdapter implements IASDocTag
{
    private final ICommentTag fTag;

    CommentTagAdapter(ICommentTag tag)
    {
        fTag = tag;
    }

    public String getName()
    {
        return fTag.getTagName();
    }

    public String getDescription()
    {
        ITagValue value = fTag.getValue();
        // Null both for a missing value and for one without content, so this agrees with
        // hasDescription.
        return value != null && value.hasValue() ? value.getValue() : null;
    }

    public boolean hasDescription()
    {
        ITagValue value = fTag.getValue();
        return value != null && value.hasValue();
    }

    /**
     * @return the comment's text
     */
    static String getDescription(IComment comment)
    {
        // A new guard for each call, so nothing carries over between reads.
        return comment.getDescription(new RecursionGuard());
    }

    static boolean hasTag(IComment comment, String name)
    {
        return comment.getTagByName(name) != null;
    }

    static IASDocTag getTag(IComment comment, String name)
    {
        ICommentTag tag = comment.getTagByName(name);
        // Null when the comment has no tag of that name.
        return tag != null ? new CommentTagAdapter(tag) : null;
    }

    /**
     * @return the comment's tags grouped by name, in source order
     */
    static Map<String, List<IASDocTag>> getTags(IComment comment)
    {
        // The LinkedHashMap keeps names in the order their first tag appears; tags of one name
        // stay in source order.
        Map<String, List<IASDocTag>> tags = new LinkedHashMap<String, List<IASDocTag>>();
        ICommentTag[] all = comment.getAllCommentTags();
        // A comment with no tag array gives an empty map.
        if (all != null)
        {
            for (ICommentTag tag : all)
            {
                List<IASDocTag> list = tags.get(tag.getTagName());
                if (list == null)
                {
                    list = new ArrayList<IASDocTag>();
                    tags.put(tag.getTagName(), list);
                }
                list.add(new CommentTagAdapter(tag));
            }
        }
        return tags;
    }

    static Collection<IASDocTag> getTagsByName(IComment comment, String name)
    {
        // Builds every tag's adapter on each call, to return one name's list.
        List<IASDocTag> tags = getTags(comment).get(name);
        // An unknown name gives a new empty list, never null; the lists are built per call, so
        // changing one changes nothing in the comment.
        return tags != null ? tags : new ArrayList<IASDocTag>();
    }

    /**
     * A reference reads its text from the source or the library when asked, so there is nothing
     * to compile ahead, and no text of its own to take another comment's content.
     */
    static void unsupported(IASDocComment other)
    {
    }
}
