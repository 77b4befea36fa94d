package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * The selection interface is pretty much responsible for deciding what each item really is. A "strang"
 * is either some String after/before/between tags and indicates the text data of the tag
 * it is created in, or some white space
 *
 */
public interface IStringData extends IMXMLItem, IData
{
	/**
	 * Returns the text held by this data item.
	 */
	public String getStringData();
	/**
	 * Replaces the text; this fails with ModelEditException if the edit cannot be made.
	 */
	public void setStringData(String data) throws ModelEditException;
}
