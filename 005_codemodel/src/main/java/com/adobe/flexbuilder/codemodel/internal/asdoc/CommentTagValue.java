/*
 * Holds the text of one ASDoc tag value and serializes it as a single UTF string. getValue trims
 * while hasValue checks the untrimmed text, so a value of two spaces reports a value that reads
 * back as empty.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.utils.ISerializable;
import com.adobe.flexbuilder.codemodel.asdoc.ITagValue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CommentTagValue implements ITagValue, ISerializable
{
	public CommentTagValue(String value)
	{
		super();
		fValue = value;
	}

	public CommentTagValue(ObjectInputStream stream) throws Exception
	{
		super();
		this.readObjectData(stream);
	}
	
	@Override
    public String getValue()
	{
		if (fValue != null)
		{
			return fValue.trim();
		}
		// Only reached when fValue is null, so null is returned.
		return fValue;
	}

	@Override
    public boolean hasValue()
	{
		if (fValue != null && fValue.length() > 0)
			return true;
		return false;
	}
	
	@Override
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		// A value that was null when written comes back as an empty string, so hasValue is false
		// after a round trip.
		fValue = anInputStream.readUTF();
	}
	
	@Override
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		// writeUTF throws on null, so a value built from null text is written as empty.
		anOutputStream.writeUTF(fValue != null ? fValue : "");
	}
	
	protected String fValue;
}
