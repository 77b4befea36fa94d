/*
 * Holds a comment in memory as a trimmed description and a map from tag name to CommentTag, each
 * tag collecting every value added under its name. The copy constructor copies the map but not the
 * CommentTag objects, so adding a value to a tag that both comments already hold changes both.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;

import java.util.HashMap;

public class BasicComment implements IComment
{
	public BasicComment()
	{
		super();
		fTags = new HashMap(3);
	}

	public void setDescription(String desc)
	{
		// A null description leaves any earlier description in place.
		if (desc != null)
		{
			this.fDesc = desc.trim();
		}
	}

	/**
	 * copy constructor.
	 * 
	 * @param comment
	 */
	public BasicComment(BasicComment comment)
	{
		super();
		if (comment != null)
		{
			fDesc = comment.fDesc;
			fTags = new HashMap(comment.fTags);
		}
		else
		{
			fTags = new HashMap(3);
		}
	}

	/**
	 * Append the value to list of values for this tag. If the tag does not exist yet, one is created.
	 * 
	 * @param tag
	 * @param value
	 */
	public void addTag(String tag, CommentTagValue value)
	{
		CommentTag commentTag = fTags.get(tag);
		if( commentTag == null)
		{
			commentTag = new CommentTag(tag);
			fTags.put(tag, commentTag);
		}
		
		commentTag.addValue(value);
		
	}

	public void addTag(String tag, String value)
	{
		// The raw text is parsed first, so @param text such as "name the label" becomes a labeled
		// value.
		addTag(tag, CommentTag.buildValue(tag, value));
	} // end addTag


	public void removeTag(String tag)
	{
		// Drops the tag along with all of its values.
		fTags.remove(tag);
	}

	public void removeAllTags()
	{
		fTags.clear();
	}

	public ICommentTag[] getAllCommentTags()
	{
		// The order of the returned tags follows the HashMap and is unspecified.
		return fTags.values().toArray(new ICommentTag[] {});
	}
	
    @Override
    public String getDescription(RecursionGuard guard)
	{
		return fDesc;
	}
	
	public ICommentTag getTagByName(String name)
	{
		return fTags.get(name);
	}
	
	
	protected HashMap< String, CommentTag> fTags;
	protected String fDesc;
}
