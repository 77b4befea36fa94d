/*
 * Tag value paired with a link target, serialized as the base value fields followed by the link.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.ILinkTagValue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LinkedCommentTagValue extends CommentTagValue implements ILinkTagValue
{
	public LinkedCommentTagValue(ObjectInputStream anInputStream)
			throws Exception
	{
		super(anInputStream);
	}
	
	public LinkedCommentTagValue(String aValue, String aLink)
	{
		super(aValue);
		
		// The link is trimmed once, at construction; a null link stays null.
		fLink = (aLink != null) ? aLink.trim() : aLink;
	}
	
	public String getLink()
	{
		return fLink;
	}
	
	public String getValue()
	{
		return fValue;
	}
	
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		super.readObjectData(anInputStream);
		// Must follow the base fields, in the same order writeObjectData uses.
		fLink = anInputStream.readUTF();
	}

	public void  writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		super.writeObjectData(anOutputStream);
		anOutputStream.writeUTF(fLink);
	}	
	
	public boolean hasLink()
	{
		// Both an empty and a null link report no link.
		return (fLink != null) && (fLink.length() > 0); 
	}
	
	protected String fLink;
}
