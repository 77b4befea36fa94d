/*
 * Stateful view of an unknown tag whose short string has the tag's name appended.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;

class SUnknownTag extends SMXMLItem<IUnknownTag> implements IUnknownTag
{
	@Override
	public String toShortString()
	{
		return super.toShortString()+getName().getName();
	}

}
