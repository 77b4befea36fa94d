/*
 * Library comment for a metadata tag; the tag name is written to the SWCComment stream after all
 * the base fields.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IMetaTagComment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SWCMetaTagComment extends SWCComment implements IMetaTagComment
{

	public SWCMetaTagComment(ObjectInputStream anInputStream)
			throws Exception
	{
		readObjectData( anInputStream );
	}

	public SWCMetaTagComment( String metaName )
	{
		fName = metaName;
		// Meta tag comments have no qualified name; the empty string keeps null away from
		// writeUTF, which the base serialization calls on it.
		fQName = "";
	}
	
	public String getMetaTagName()
	{
		return fName;
	}

	public void readObjectData(ObjectInputStream anInputStream)
			throws Exception
	{
		super.readObjectData( anInputStream );
		// The name is read last, matching writeObjectData, which appends it after the base fields.
		fName = anInputStream.readUTF();
	}

	public void writeObjectData(ObjectOutputStream anOutputStream)
			throws Exception
	{
		super.writeObjectData( anOutputStream );
		anOutputStream.writeUTF( fName );
	}
	
	private String fName;

}
