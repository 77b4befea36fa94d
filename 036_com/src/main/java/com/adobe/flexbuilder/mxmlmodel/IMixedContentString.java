/*
 * Exposes a mixed-content item's text for reading and replacing, and replacing can fail with
 * ModelEditException.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

public interface IMixedContentString extends IMixedContentItem
{
	public String getStringData();
	public void setStringData(String data) throws ModelEditException;
}
