/*
 * Exposes an item's character data as string data through Data's accessors.
 */
package com.adobe.flexbuilder.mxmlmodel;

public class StringData extends Data
		  implements IStringData
{
	public String getStringData()
	{
		return getCharacterData();
	}
	
	public void setStringData(String data) throws ModelEditException
	{
		setCharacterData(data);
	}
}
