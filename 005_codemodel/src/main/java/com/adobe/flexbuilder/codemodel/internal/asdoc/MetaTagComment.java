/*
 * Basic comment that also records the name of the metadata tag it documents.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IMetaTagComment;

public class MetaTagComment extends BasicComment implements IMetaTagComment
{
	public MetaTagComment( String tagName, String content )
	{
		fTagName = tagName;
	}
	
	/**
	 * Copies an existing comment's content through the base copy constructor and attaches the tag
	 * name.
	 */
	public MetaTagComment( String tagName, BasicComment comment )
	{
		super( comment );
		fTagName = tagName;
	}

	public String getMetaTagName() {
		return fTagName;
	}

	private String fTagName;
}
