/*
 * Tag value paired with a free-text label, serialized as the base value fields followed by the
 * label.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.ILabeledTagValue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LabeledCommentTagValue extends CommentTagValue implements ILabeledTagValue
{

	public LabeledCommentTagValue(String aValue, String aLabel)
	{
		super(aValue);
		fLabel = aLabel;
	}

	public LabeledCommentTagValue(ObjectInputStream anInputStream)
			throws Exception
	{
		super(anInputStream);
	}
	
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		super.readObjectData(anInputStream);
		// The label is read after the base fields, matching the order writeObjectData writes them.
		fLabel = anInputStream.readUTF();
	}

	public void  writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		super.writeObjectData(anOutputStream);
		anOutputStream.writeUTF(fLabel);
	}
	
	/**
	 * Returns any label that might be associated with the value (for example, in @see references)
	 * @return the label for the value (trimmed)
	 */	
	public String getLabel()
	{
		// The label is trimmed on each call while the stored text keeps its whitespace, so "  x "
		// reads back as "x".
		if (fLabel != null)
			return fLabel.trim();
		
		return fLabel;
	}
	
	public String getValue()
	{
		return fValue;
	}
	
	public boolean hasLabel()
	{
		// Tests the untrimmed label, so a label of only spaces counts as present even though
		// getLabel returns an empty string for it.
		return (fLabel != null && fLabel.length() > 0);
	}
	
	protected String fLabel;
}
